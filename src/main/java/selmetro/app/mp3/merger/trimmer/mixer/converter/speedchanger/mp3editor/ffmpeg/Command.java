/*
 * Holds an ffmpeg argument list that cannot be changed, built in order by CommandBuilder.
 * FfmpegInstaller adds the binary path in front of it.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ffmpeg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The arguments of one ffmpeg run, in order.
 */
public final class Command {
    private final List<String> arguments;

    private Command(List<String> arguments) {
        // Copied, so calls on the builder after build do not change this command, and the copy is
        // wrapped so callers cannot change it either.
        this.arguments = Collections.unmodifiableList(new ArrayList<>(arguments));
    }

    public List<String> getArguments() {
        return arguments;
    }

    /**
     * Collects options and outputs in the order ffmpeg reads them: options apply to the next
     * output named.
     */
    public static final class CommandBuilder {
        private final List<String> arguments = new ArrayList<>();

        /** Adds a flag, or an option with its value. */
        public CommandBuilder add(String... parts) {
            // The parts go in exactly as given, so an option and its value stay next to each
            // other.
            Collections.addAll(arguments, parts);
            return this;
        }

        public CommandBuilder output(String path) {
            arguments.add(path);
            return this;
        }

        public Command build() {
            // The builder can still be used after build; each build takes its own copy.
            return new Command(arguments);
        }
    }
}
