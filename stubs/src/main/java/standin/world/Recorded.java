// Stand-in for the server's visible effects: one particle, sound, effect or plug-in message, kept for tests to read.
package standin.world;

import java.util.List;

public record Recorded(String what, List<Object> args) {
   static Recorded of(String what, Object... args) {
      return new Recorded(what, java.util.Arrays.asList(args));
   }
}
