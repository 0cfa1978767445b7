// Stand-in for the host's kd.bos.db.tx.TX: required() joins the thread's transaction or begins one, requiresNew() always begins one on a new connection.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Deque;

import kd.bos.db.DB;

public class TX {
    private static final ThreadLocal<Deque<TXHandle>> STACK = ThreadLocal.withInitial(ArrayDeque::new);

    public static TXHandle required() {
        TXHandle current = STACK.get().peek();
        return current != null ? new TXHandle(current) : requiresNew();
    }

    public static TXHandle requiresNew() {
        try {
            Connection con = DB.open();
            con.setAutoCommit(false);
            TXHandle handle = new TXHandle(con);
            STACK.get().push(handle);
            return handle;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The connection of the thread's current transaction, or null outside one. */
    public static Connection connection() {
        TXHandle current = STACK.get().peek();
        return current == null ? null : current.connection;
    }

    static void end(TXHandle handle) {
        STACK.get().remove(handle);
    }
}
