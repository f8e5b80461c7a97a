// Stand-in server (not a Bukkit type): `java -jar stubs/target/server.jar [serverDir]` - runs the plug-ins of serverDir/plugins,
// 20 ticks a second, reads console commands (no leading slash needed) from standard input and stops on `stop`.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

public final class Main {
    private static final long TICK_NANOS = 50_000_000L;

    private Main() {
    }

    public static void main(String[] args) throws InterruptedException {
        useConsoleLog();
        StandInServer server = new StandInServer(new File(args.length > 0 ? args[0] : "."));
        server.setConsoleEcho(true);

        Queue<String> lines = new ConcurrentLinkedQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    lines.add(line);
                }
            } catch (IOException ignored) {
            }
        }, "Console reader");
        reader.setDaemon(true);

        CountDownLatch done = new CountDownLatch(1);
        boolean[] hook = {false};
        boolean[] running = {true};
        Thread shutdownHook = new Thread(() -> {
            synchronized (running) {
                hook[0] = true;
                running[0] = false;
            }
            try {
                done.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        }, "Shutdown hook");
        Runtime.getRuntime().addShutdownHook(shutdownHook);

        server.start();
        reader.start();
        long next = System.nanoTime();
        while (isRunning(running)) {
            String line;
            while ((line = lines.poll()) != null) {
                line = line.trim();
                if (line.startsWith("/")) {
                    line = line.substring(1);
                }
                if (line.isEmpty()) {
                    continue;
                }
                if (line.equalsIgnoreCase("stop")) {
                    synchronized (running) {
                        running[0] = false;
                    }
                    break;
                }
                server.dispatchConsoleCommand(line);
            }
            if (!isRunning(running)) {
                break;
            }
            server.tick();
            next += TICK_NANOS;
            long sleep = next - System.nanoTime();
            if (sleep > 0) {
                Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
            } else {
                next = System.nanoTime();
            }
        }
        server.stop();
        done.countDown();
        synchronized (running) {
            if (hook[0]) {
                return;
            }
        }
        // Plug-ins may leave non-daemon threads (pools, drivers) behind.
        System.exit(0);
    }

    // Log lines go to standard output as "[time LEVEL]: [plug-in] message", as on a server console.
    private static void useConsoleLog() {
        Logger root = LogManager.getLogManager().getLogger("");
        for (Handler handler : root.getHandlers()) {
            root.removeHandler(handler);
        }
        root.addHandler(new StreamHandler(System.out, new Formatter() {
            @Override
            public String format(LogRecord record) {
                String name = record.getLoggerName();
                StringBuilder line = new StringBuilder(String.format("[%1$tT %2$s]: ", record.getMillis(), record.getLevel().getName()));
                if (name != null && !name.equals("Minecraft")) {
                    line.append('[').append(name).append("] ");
                }
                line.append(formatMessage(record)).append(System.lineSeparator());
                if (record.getThrown() != null) {
                    StringWriter trace = new StringWriter();
                    record.getThrown().printStackTrace(new PrintWriter(trace));
                    line.append(trace);
                }
                return line.toString();
            }
        }) {
            @Override
            public synchronized void publish(LogRecord record) {
                super.publish(record);
                flush();
            }
        });
    }

    private static boolean isRunning(boolean[] running) {
        synchronized (running) {
            return running[0];
        }
    }
}
