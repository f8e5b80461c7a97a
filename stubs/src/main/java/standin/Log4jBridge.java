// Stand-in server (not a Bukkit type): as on a server, what plug-ins log through log4j reaches the server log
// (the "Minecraft" logger, so tests see it in getLogRecords()), under the log4j logger's name; INFO and above.
package standin;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.message.Message;
import org.apache.logging.log4j.message.MessageFactory;
import org.apache.logging.log4j.simple.SimpleLogger;
import org.apache.logging.log4j.spi.ExtendedLogger;
import org.apache.logging.log4j.spi.LoggerContext;
import org.apache.logging.log4j.spi.LoggerContextFactory;
import org.apache.logging.log4j.util.PropertiesUtil;

final class Log4jBridge implements LoggerContextFactory, LoggerContext {
    private static boolean installed;
    private final Map<String, ExtendedLogger> loggers = new ConcurrentHashMap<>();

    static synchronized void install() {
        if (!installed) {
            installed = true;
            LogManager.setFactory(new Log4jBridge());
        }
    }

    @Override
    public LoggerContext getContext(String fqcn, ClassLoader loader, Object externalContext, boolean currentContext) {
        return this;
    }

    @Override
    public LoggerContext getContext(String fqcn, ClassLoader loader, Object externalContext, boolean currentContext, URI configLocation, String name) {
        return this;
    }

    @Override
    public void removeContext(LoggerContext context) {
    }

    @Override
    public Object getExternalContext() {
        return null;
    }

    @Override
    public ExtendedLogger getLogger(String name) {
        return loggers.computeIfAbsent(name, ServerLogger::new);
    }

    @Override
    public ExtendedLogger getLogger(String name, MessageFactory messageFactory) {
        // The message factory is ignored, so each name has exactly one logger.
        return getLogger(name);
    }

    @Override
    public boolean hasLogger(String name) {
        return loggers.containsKey(name);
    }

    @Override
    public boolean hasLogger(String name, MessageFactory messageFactory) {
        return hasLogger(name);
    }

    @Override
    public boolean hasLogger(String name, Class<? extends MessageFactory> messageFactoryClass) {
        return hasLogger(name);
    }

    private static final class ServerLogger extends SimpleLogger {
        ServerLogger(String name) {
            super(name, Level.INFO, false, false, false, false, null, null, new PropertiesUtil(new java.util.Properties()), System.err);
        }

        @Override
        public void logMessage(String fqcn, Level level, Marker marker, Message message, Throwable thrown) {
            // Unlike SimpleLogger, nothing is written to the configured stream; the record goes to
            // the Minecraft java.util.logging logger, with FATAL and ERROR as SEVERE, WARN as
            // WARNING, INFO as INFO and anything finer as FINE.
            java.util.logging.Level julLevel = level.isMoreSpecificThan(Level.ERROR) ? java.util.logging.Level.SEVERE
                    : level.isMoreSpecificThan(Level.WARN) ? java.util.logging.Level.WARNING
                    : level.isMoreSpecificThan(Level.INFO) ? java.util.logging.Level.INFO : java.util.logging.Level.FINE;
            LogRecord record = new LogRecord(julLevel, message.getFormattedMessage());
            record.setLoggerName(getName());
            record.setThrown(thrown != null ? thrown : message.getThrowable());
            Logger.getLogger("Minecraft").log(record);
        }
    }
}
