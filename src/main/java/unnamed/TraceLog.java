/*
 * Prints each message to standard output as one CRLF-terminated line, prefixed by the milliseconds
 * since AppConfig.startTime, reusing one shared buffer under a class lock.
 */
package unnamed;

public final class TraceLog {

    private static StringBuffer buffer = new StringBuffer();

    public static synchronized void trace(String message) {
        long endTime = System.currentTimeMillis();
        buffer.delete(0, buffer.length());
        buffer.append(endTime - AppConfig.startTime);
        buffer.append(" ms: ");
        buffer.append(message);
        buffer.append('\r').append('\n');
        System.out.print(buffer.toString());
    }
}
