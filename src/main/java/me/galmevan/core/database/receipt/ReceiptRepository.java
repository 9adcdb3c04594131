/*
 * Declares receipt lookups by thread and by message as Single lists, plus a blocking addReceipt
 * that returns a boolean and may throw SQLException.
 */
package me.galmevan.core.database.receipt;

import io.reactivex.Single;

import java.sql.SQLException;
import java.util.List;

import me.galmevan.core.database.model.Receipt;
import me.galmevan.core.database.repository.BaseRepository;

public interface ReceiptRepository extends BaseRepository {

    Single<List<Receipt>> fetchReceipts(final String threadId, final String messageId);

    boolean addReceipt(Receipt receipt) throws SQLException;

    Single<List<Receipt>> fetchReceiptsByMessage(final String messageId);

}
