/*
 * Base logger that turns a priority, an optional message with format arguments and an optional
 * throwable into one string for the abstract write(). A one-shot tag kept per thread is consumed
 * by the next log call on that thread. Subclasses supply write() and may override isLoggable() to
 * filter by priority.
 */
package unnamed;

import java.io.PrintWriter;
import java.io.StringWriter;

public abstract class AbstractLogger {

    /**
     * Per-thread tag; it is cleared as soon as any log call on that thread reads it.
     */
    public final ThreadLocal<String> explicitTag = new ThreadLocal<>();

    public void debug(String message, Object... args) {
        // debug uses priority 3, while error and logException both use priority 6.
        prepareLog(3, null, message, args);
    }

    public void error(String message, Object... args) {
        prepareLog(6, null, message, args);
    }

    public void logException(Throwable thr) {
        prepareLog(6, thr, null);
    }

    /** Returns the tag set for the current thread, clearing it. */
    public String takeExplicitTag() {
        ThreadLocal<String> threadLocal = this.explicitTag;
        String str = threadLocal.get();
        if (str != null) {
            threadLocal.remove();
        }
        return str;
    }

    /**
     * The default accepts every priority; an override decides what reaches write().
     */
    public boolean isLoggable(int i) {
        return true;
    }

    public final void prepareLog(int i, Throwable th, String str, Object... objArr) {
        // The tag is taken before the isLoggable check, so it is cleared even when the message is
        // dropped and cannot leak into a later call.
        String tag = takeExplicitTag();
        if (isLoggable(i)) {
            // An empty message is handled like a missing one, so only the stack trace is logged if
            // a throwable is present.
            if (str != null && str.length() == 0) {
                str = null;
            }
            String strFormat;
            if (str == null) {
                if (th == null) {
                    // With neither a message nor a throwable there is nothing to write.
                    return;
                }
                StringWriter stringWriter = new StringWriter(256);
                PrintWriter printWriter = new PrintWriter(stringWriter, false);
                th.printStackTrace(printWriter);
                printWriter.flush();
                strFormat = stringWriter.toString();
            } else {
                // String.format runs only when arguments are given, so a plain message containing
                // "%" is passed through as it is.
                strFormat = objArr.length > 0 ? String.format(str, objArr) : str;
                if (th != null) {
                    // The result is the message, a newline, then the full stack trace.
                    StringBuilder sbAppend = new StringBuilder(strFormat).append("\n");
                    StringWriter stringWriter2 = new StringWriter(256);
                    PrintWriter printWriter2 = new PrintWriter(stringWriter2, false);
                    th.printStackTrace(printWriter2);
                    printWriter2.flush();
                    strFormat = sbAppend.append(stringWriter2.toString()).toString();
                }
            }
            write(tag, i, strFormat);
        }
    }

    public abstract void write(String str, int i, String str2);
}
