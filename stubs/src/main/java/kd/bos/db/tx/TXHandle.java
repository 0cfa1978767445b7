// Stand-in for the host's kd.bos.db.tx.TXHandle: one scope of a transaction; close commits, or rolls back after markRollback.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

public class TXHandle implements AutoCloseable {
    /** The handle that began the transaction; joined handles share its connection and rollback flag. */
    private final TXHandle owner;
    final Connection connection;
    private boolean rollback;

    TXHandle(Connection connection) {
        this.owner = this;
        this.connection = connection;
    }

    TXHandle(TXHandle owner) {
        this.owner = owner;
        this.connection = owner.connection;
    }

    public void markRollback() {
        owner.rollback = true;
    }

    @Override
    public void close() {
        if (owner != this) {
            return;
        }
        TX.end(this);
        try (Connection con = connection) {
            if (rollback) {
                con.rollback();
            } else {
                con.commit();
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
