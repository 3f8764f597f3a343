package app.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class RelPathValidatorTest {
    private static String refusal(String relPath) {
        try {
            RelPathValidator.validateRelPath(relPath);
            return null;
        } catch (IllegalArgumentException e) {
            return e.getMessage();
        }
    }

    @Test
    public void modelPathsStayInsideTheModelRoots() {
        RelPathValidator.validateRelPath("llm/qwen/model.gguf");
        RelPathValidator.validateRelPath("sd/taesd.safetensors");
        assertEquals("relPath is required", refusal(" "));
        assertEquals("relPath must be relative", refusal("/etc/passwd"));
        assertEquals("relPath must be relative", refusal("llm\\x.gguf"));
        assertEquals("relPath must not contain . or .. segments", refusal("llm/../../x"));
        assertEquals("relPath must not contain . or .. segments", refusal("llm//x"));
        String other = refusal("tmp/x.gguf");
        if (other == null || !other.startsWith("relPath must start with one of llm, vlm")) {
            fail("an unknown root must be refused: " + other);
        }
    }
}
