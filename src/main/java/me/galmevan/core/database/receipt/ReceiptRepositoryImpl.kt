/*
 * Reads and stores message read receipts in the database selected by the session's USER_ID value.
 * The local path loads a message's receipts on the io scheduler and flattens them. It then
 * attaches each reader's user record and collects the receipts back into a list. The remote path
 * fetches the receipts for a conversation and builds a Receipt for the given message from each
 * entry. It saves each one and returns the list.
 */
package me.galmevan.core.database.receipt

import android.content.Context
import app.network.di.ApiService
import io.reactivex.Flowable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import java.util.concurrent.Executor
import me.galmevan.core.database.DatabaseHelperImpl
import me.galmevan.core.database.model.Receipt
import me.galmevan.core.util.UserSessionManager

class ReceiptRepositoryImpl(context: Context, session: UserSessionManager, private val apiHelper: ApiService) : ReceiptRepository {

    private val databaseHelper = DatabaseHelperImpl.create(context, session.getScopedString("USER_ID"))
    private val receiptDao = databaseHelper.receiptDao
    private val userDao = databaseHelper.userDao

    override fun getScheduler(): Scheduler = databaseHelper.scheduler

    override fun getExecutor(): Executor = databaseHelper.queryExecutor

    override fun fetchReceiptsByMessage(messageId: String): Single<List<Receipt>> {

        return Flowable.fromCallable { receiptDao.getReceiptsByMessage(messageId) }
            .subscribeOn(Schedulers.io())
            .flatMapIterable(ListPassThrough)
            .map {

                Timber.e("READER USER ID: ${it.userId}")
                // The reader is looked up one receipt at a time, so N receipts cost N user
                // queries, and whatever findUserById returns is stored as is.
                it.reader = userDao.findUserById(it.userId)
                it

            }
            .toList()
    }

    override fun addReceipt(receipt: Receipt): Boolean {
        return receiptDao.saveReceipt(receipt)
    }

    override fun fetchReceipts(conversationId: String, messageId: String): Single<List<Receipt>> {

        return apiHelper.getReadReceipts(conversationId)
            .subscribeOn(Schedulers.io())
            .toFlowable()
            .flatMapIterable(ReceiptResponseExtractor)
            .map {

                // Every entry gets the caller's messageId, not a value from the response, so all
                // receipts of the conversation are saved under that one message.
                val receipt = Receipt(messageId, it.userId, it.timestamp)
                receiptDao.saveReceipt(receipt)
                receipt

            }
            .toList()
    }
}
