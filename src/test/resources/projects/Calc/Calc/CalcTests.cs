using System;
using System.IO;
using System.Threading;
using NUnit.Framework;

namespace Calc
{
    // Each test that runs writes its name to ran.log in the working directory.
    [TestFixture]
    public class CalcTests
    {
        private static void Ran(string name)
        {
            File.AppendAllText("ran.log", name + "\n");
        }

        [Test]
        public void Adds()
        {
            Ran("Adds");
            Assert.AreEqual(4, 2 + 2);
        }

        [Test]
        public void Subtracts()
        {
            Ran("Subtracts");
            Assert.AreEqual(0, 2 - 2);
        }

        [Test, Category("Slow")]
        public void Slow()
        {
            Ran("Slow");
            Console.Write(new string('.', 100000)); // more than a pipe holds
        }

        [Test, Category("Long")]
        public void Waits()
        {
            Ran("Waits");
            Thread.Sleep(120000);
        }
    }
}
