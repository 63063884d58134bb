package calc;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import org.junit.Test;

public class TagsTest {

    /** Writes the cucumber options that mvn test was given to target/tags.log, a line a run. */
    @Test
    public void recordsTags() throws Exception {
        Files.write(Paths.get("target/tags.log"), (System.getProperty("cucumber.options") + "\n").getBytes(),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }
}
