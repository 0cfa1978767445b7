// Stand-in for the host's kd.bos.logging.Log: writes to stderr; "{}" takes the next argument, a trailing Throwable is printed.
package kd.bos.logging;

public class Log {
    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void warn(String message, Object... args) {
        write("WARN", message, args);
    }

    public void error(String message, Object... args) {
        write("ERROR", message, args);
    }

    private void write(String level, String message, Object... args) {
        StringBuilder sb = new StringBuilder(level).append(' ').append(name).append(": ");
        int from = 0;
        int arg = 0;
        int at;
        while ((at = message.indexOf("{}", from)) >= 0 && arg < args.length) {
            sb.append(message, from, at).append(args[arg++]);
            from = at + 2;
        }
        System.err.println(sb.append(message.substring(from)));
        if (args.length > arg && args[args.length - 1] instanceof Throwable) {
            System.err.println("  " + args[args.length - 1]);
        }
    }
}
