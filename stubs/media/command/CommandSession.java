// Stand-in for the media-conversion library the app calls: it runs one ffmpeg command line
// asynchronously as a session and reports the session's return code and output to a callback.
// Here the work goes to the system's ffmpeg program (/usr/bin/ffmpeg).
package media.command;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class CommandSession {
    /** Called once, on the session's own thread, when the command has finished. */
    public interface CompleteCallback {
        void apply(CommandSession session);
    }

    private int returnCode;
    private String output;

    public int getReturnCode() {
        return returnCode;
    }

    public String getOutput() {
        return output;
    }

    /** Runs ffmpeg with the arguments of commandLine, relative names taken from directory. */
    public static CommandSession executeAsync(String commandLine, File directory, CompleteCallback callback) {
        CommandSession session = new CommandSession();
        List<String> command = new ArrayList<>();
        command.add("/usr/bin/ffmpeg");
        command.addAll(splitArguments(commandLine));
        new Thread(() -> {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            try {
                Process process = new ProcessBuilder(command).directory(directory).redirectErrorStream(true).start();
                process.getOutputStream().close();
                try (InputStream input = process.getInputStream()) {
                    input.transferTo(output);
                }
                session.returnCode = process.waitFor();
            } catch (Exception e) {
                output.writeBytes(String.valueOf(e).getBytes());
                session.returnCode = 1;
            }
            session.output = output.toString();
            callback.apply(session);
        }).start();
        return session;
    }

    // Splits at spaces; single or double quotes keep an argument's spaces.
    private static List<String> splitArguments(String commandLine) {
        List<String> arguments = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean inArgument = false;
        char quote = 0;
        for (char c : commandLine.toCharArray()) {
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                } else {
                    current.append(c);
                }
            } else if (c == '\'' || c == '"') {
                quote = c;
                inArgument = true;
            } else if (Character.isWhitespace(c)) {
                if (inArgument) {
                    arguments.add(current.toString());
                    current.setLength(0);
                    inArgument = false;
                }
            } else {
                current.append(c);
                inArgument = true;
            }
        }
        if (inArgument) {
            arguments.add(current.toString());
        }
        return arguments;
    }
}
