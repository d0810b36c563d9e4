/*
 * Stores, changes and reads OrderSplit rows on a Room RoomDatabase, implementing OrderSplitDao.
 * Whole-entity writes go through three adapters built once in the constructor. Fixed-shape writes
 * go through shared statements: each method acquires one, binds its arguments, runs it in a
 * transaction and releases it. Reads bind a pooled RoomSQLiteQuery and copy each cursor row field
 * by field into a new OrderSplit. The total and paid-amount updates recompute stored sums from the
 * OrderItem and OrderPayment tables, so they only reflect rows already written there. Each DAO
 * method first checks that it is not called inside a suspending transaction.
 */
package com.garrotra.epos_2021.daos;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.garrotra.epos_2021.models.OrderSplit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds one database and the adapters and shared statements built for it, all final and kept for
 * the life of the object. Every method below runs synchronously on the calling thread.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class OrderSplitDao_Impl implements OrderSplitDao {
  // The database every adapter, shared statement and query in this class is bound to; it also
  // supplies the transaction calls that wrap each write.
  private final RoomDatabase __db;

  // Writes a whole OrderSplit with INSERT OR REPLACE, so a row whose key conflicts is replaced
  // rather than causing an error.
  private final EntityInsertionAdapter<OrderSplit> __insertionAdapterOfOrderSplit;

  // Deletes one row chosen only by the entity's _id; no other field of the passed object is read.
  private final EntityDeletionOrUpdateAdapter<OrderSplit> __deletionAdapterOfOrderSplit;

  // Rewrites every column of the row whose _id matches the entity's _id, aborting on a constraint
  // conflict.
  private final EntityDeletionOrUpdateAdapter<OrderSplit> __updateAdapterOfOrderSplit;

  // Deletes all splits whose text order_id column equals the bound string.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Deletes all splits whose integer _order_id column equals the bound number; the suffix only
  // tells it apart from the string overload's statement.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll_1;

  // Copies a text order_id onto every split of a local integer order.
  private final SharedSQLiteStatement __preparedStmtOfUpdateOrderId;

  // Recomputes one split's total from the OrderItem rows that reference it.
  private final SharedSQLiteStatement __preparedStmtOfUpdateTotalAmount;

  // Recomputes paid_amount for every split of one order, each row from its own payments.
  private final SharedSQLiteStatement __preparedStmtOfUpdatePaidAmount;

  // Recomputes paid_amount for a single split.
  private final SharedSQLiteStatement __preparedStmtOfUpdatePaidAmount_1;

  // Sets a split's service charge and raises its auto_service_charge_remove flag in the same
  // statement.
  private final SharedSQLiteStatement __preparedStmtOfUpdateServiceCharge;

  // Raises a split's auto_service_charge_remove flag without changing the charge.
  private final SharedSQLiteStatement __preparedStmtOfUpdateAutoServiceChargeType;

  // Only builds the adapter and statement objects; the SQL text comes from each createQuery, and
  // nothing here runs a query.
  public OrderSplitDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOrderSplit = new EntityInsertionAdapter<OrderSplit>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an _id of 0 into NULL, so a new object left at 0 is stored without an
        // explicit _id value. A nonzero _id is written as given, and OR REPLACE then overwrites
        // any row that already holds it.
        return "INSERT OR REPLACE INTO `OrderSplit` (`_id`,`_order_id`,`unique_id`,`id`,`order_id`,`group_name`,`total`,`paid_amount`,`service_charge`,`auto_service_charge_remove`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OrderSplit value) {
        // Placeholder positions 1 to 10 must follow the column list in the INSERT text; reordering
        // either side would put values in the wrong columns.
        stmt.bindLong(1, value._id);
        stmt.bindLong(2, value._order_id);
        // Each nullable string is bound as SQL NULL rather than passed as null, which the
        // statement's bindString does not take.
        if (value.unique_id == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.unique_id);
        }
        if (value.id == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.id);
        }
        if (value.order_id == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.order_id);
        }
        if (value.group_name == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.group_name);
        }
        // The float fields are widened to double for binding; list and the single-row readers
        // narrow them back with getFloat.
        stmt.bindDouble(7, value.total);
        stmt.bindDouble(8, value.paid_amount);
        stmt.bindDouble(9, value.service_charge);
        final int _tmp;
        // The boolean is stored as 1 or 0 because SQLite has no boolean type; the readers treat
        // any nonzero value as true.
        _tmp = value.auto_service_charge_remove ? 1 : 0;
        stmt.bindLong(10, _tmp);
      }
    };
    this.__deletionAdapterOfOrderSplit = new EntityDeletionOrUpdateAdapter<OrderSplit>(__db) {
      @Override
      public String createQuery() {
        // Only _id identifies the row, so an object whose other fields are stale still deletes the
        // right row. If no row has that _id, nothing is deleted and no error is raised.
        return "DELETE FROM `OrderSplit` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OrderSplit value) {
        stmt.bindLong(1, value._id);
      }
    };
    this.__updateAdapterOfOrderSplit = new EntityDeletionOrUpdateAdapter<OrderSplit>(__db) {
      @Override
      public String createQuery() {
        // _id appears both in SET and in WHERE; it is set to the same value it is matched on, so
        // the row keeps its key.
        return "UPDATE OR ABORT `OrderSplit` SET `_id` = ?,`_order_id` = ?,`unique_id` = ?,`id` = ?,`order_id` = ?,`group_name` = ?,`total` = ?,`paid_amount` = ?,`service_charge` = ?,`auto_service_charge_remove` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OrderSplit value) {
        // Positions 1 to 10 fill the SET list in column order and position 11 fills the WHERE
        // clause; the _id is bound twice on purpose.
        stmt.bindLong(1, value._id);
        stmt.bindLong(2, value._order_id);
        if (value.unique_id == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.unique_id);
        }
        if (value.id == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.id);
        }
        if (value.order_id == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.order_id);
        }
        if (value.group_name == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.group_name);
        }
        stmt.bindDouble(7, value.total);
        stmt.bindDouble(8, value.paid_amount);
        stmt.bindDouble(9, value.service_charge);
        final int _tmp;
        _tmp = value.auto_service_charge_remove ? 1 : 0;
        stmt.bindLong(10, _tmp);
        // This eleventh binding picks the row to update. With _id 0, which insert treats as unset,
        // no row is expected to match and the update does nothing.
        stmt.bindLong(11, value._id);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // An order_id compared with a bound NULL is never true in SQL, so passing a null string
        // deletes no rows.
        final String _query = "DELETE FROM OrderSplit WHERE order_id=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM OrderSplit WHERE _order_id=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateOrderId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The first placeholder is the new text value and the second the integer key, the reverse
        // of updateOrderId's parameter order.
        final String _query = "UPDATE OrderSplit SET order_id=? WHERE _order_id=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateTotalAmount = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // IFNULL(SUM(total),0) makes a split with no live items total 0 instead of NULL. Items
        // flagged is_delete are left out: live items of 5.00 and 7.50 plus a deleted 3.00 give
        // 12.50.
        final String _query = "UPDATE OrderSplit SET total=(SELECT IFNULL(SUM(total),0) FROM OrderItem WHERE _order_id=? AND _order_split_id=? AND is_delete=0) WHERE _id=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdatePaidAmount = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The inner query is correlated on OrderSplit._id, so each split of the order gets the sum
        // of its own payments. A split without payments gets 0 through IFNULL.
        final String _query = "UPDATE OrderSplit SET paid_amount=(SELECT IFNULL(SUM(amount),0) FROM OrderPayment WHERE _order_id=? AND _order_split_id= OrderSplit._id) WHERE _order_id=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdatePaidAmount_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same sum as the order-wide form, but for the one split whose _id is bound at both the
        // second and third placeholders.
        final String _query = "UPDATE OrderSplit SET paid_amount=(SELECT IFNULL(SUM(amount),0) FROM OrderPayment WHERE _order_id=? AND _order_split_id= ?) WHERE _id=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateServiceCharge = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Writing a charge also sets auto_service_charge_remove to 1; there is no path here that
        // sets a charge and leaves the flag unchanged.
        final String _query = "UPDATE OrderSplit SET service_charge=?,auto_service_charge_remove=1 WHERE _id=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateAutoServiceChargeType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE OrderSplit SET auto_service_charge_remove=1 WHERE _id=?";
        return _query;
      }
    };
  }

  // Returns the rowid reported by the insert, which is the new key when _id was 0. The transaction
  // means a failure leaves no partial write.
  @Override
  public long insert(final OrderSplit orderSplit) {
    // Room's check that this blocking call is not made from inside a suspending transaction; it
    // throws instead of risking a deadlock.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfOrderSplit.insertAndReturnId(orderSplit);
      // Marking success before endTransaction is what commits. An exception skips this line, and
      // endTransaction in finally then rolls back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // All splits are written in one transaction, so a failure on any element rolls back the whole
  // list. An empty list commits without writing anything.
  @Override
  public void insertMultiple(final List<OrderSplit> orderSplits) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfOrderSplit.insert(orderSplits);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Removes the row with the object's _id inside its own transaction; the object itself is not
  // changed.
  @Override
  public void delete(final OrderSplit orderSplit) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfOrderSplit.handle(orderSplit);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Overwrites the stored row with every field of the object, so fields left at defaults overwrite
  // stored values too.
  @Override
  public void update(final OrderSplit orderSplit) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfOrderSplit.handle(orderSplit);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes by the text order_id column. Passing null matches nothing, because equality with NULL
  // is never true.
  @Override
  public void deleteAll(final String orderId) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement. It must go back through release, which the
    // finally block does after the transaction ends, even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    int _argIndex = 1;
    // Arguments are bound before the transaction starts; binding needs no transaction, only the
    // execute does.
    if (orderId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, orderId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // Deletes by the integer _order_id column; the overloads differ only in which column they match.
  @Override
  public void deleteAll(final int orderId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll_1.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, orderId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll_1.release(_stmt);
    }
  }

  // Gives every split of the local order identified by intOderId the text orderId. Passing null
  // clears order_id on those rows, since SET accepts NULL.
  @Override
  public void updateOrderId(final int intOderId, final String orderId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateOrderId.acquire();
    int _argIndex = 1;
    if (orderId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, orderId);
    }
    // The text value takes position 1 and the integer key position 2, matching the UPDATE text
    // rather than the parameter order.
    _argIndex = 2;
    _stmt.bindLong(_argIndex, intOderId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateOrderId.release(_stmt);
    }
  }

  // Recomputes one split's stored total from its OrderItem rows, so items added or removed
  // afterwards are not counted until this runs again.
  @Override
  public void updateTotalAmount(final int orderId, final int orderSplitId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTotalAmount.acquire();
    int _argIndex = 1;
    // orderId fills the item filter, and orderSplitId is bound twice: once for the items'
    // _order_split_id and once for the split's own _id. For order 4 and split 9 the bindings are
    // 4, 9, 9.
    _stmt.bindLong(_argIndex, orderId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, orderSplitId);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, orderSplitId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateTotalAmount.release(_stmt);
    }
  }

  // Refreshes paid_amount on every split of the order in one statement, using each split's own _id
  // inside the subquery.
  @Override
  public void updatePaidAmount(final int orderId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePaidAmount.acquire();
    int _argIndex = 1;
    // The same orderId goes to both placeholders: the payment filter in the subquery and the outer
    // WHERE on OrderSplit.
    _stmt.bindLong(_argIndex, orderId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, orderId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdatePaidAmount.release(_stmt);
    }
  }

  // Single-split form of the paid-amount refresh; splitId is bound both as the payments' split
  // reference and as the row key.
  @Override
  public void updatePaidAmount(final int orderId, final int splitId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePaidAmount_1.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, orderId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, splitId);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, splitId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdatePaidAmount_1.release(_stmt);
    }
  }

  // Stores a fixed service charge on one split and raises auto_service_charge_remove with it. An
  // unknown orderSplitId updates nothing and raises no error.
  @Override
  public void updateServiceCharge(final float serviceCharge, final int orderSplitId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateServiceCharge.acquire();
    int _argIndex = 1;
    // The float charge is widened to double for binding, so a value such as 2.5f is stored
    // exactly, while one like 0.1f carries its float rounding.
    _stmt.bindDouble(_argIndex, serviceCharge);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, orderSplitId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateServiceCharge.release(_stmt);
    }
  }

  // Sets only the auto_service_charge_remove flag on one split and leaves the stored charge as it
  // is.
  @Override
  public void updateAutoServiceChargeType(final int orderSplitId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAutoServiceChargeType.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, orderSplitId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateAutoServiceChargeType.release(_stmt);
    }
  }

  // Returns every split whose integer _order_id matches, in no guaranteed order since the query
  // has no ORDER BY. An order with no splits yields an empty list, never null.
  @Override
  public List<OrderSplit> list(final int orderId) {
    final String _sql = "SELECT * FROM OrderSplit WHERE _order_id=?";
    // Takes a pooled query object sized for one argument. It goes back to the pool in finally,
    // after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, orderId);
    __db.assertNotSuspendingTransaction();
    // Runs outside any transaction; each read sees whatever is committed when the query runs.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once, before the loop, instead of per row. A missing column
      // throws at once rather than reading the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "_order_id");
      final int _cursorIndexOfUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "unique_id");
      final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfOrderId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "group_name");
      final int _cursorIndexOfTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "total");
      final int _cursorIndexOfPaidAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_amount");
      final int _cursorIndexOfServiceCharge = CursorUtil.getColumnIndexOrThrow(_cursor, "service_charge");
      final int _cursorIndexOfAutoServiceChargeRemove = CursorUtil.getColumnIndexOrThrow(_cursor, "auto_service_charge_remove");
      // The list is sized from the row count up front, so it does not grow as rows are added.
      final List<OrderSplit> _result = new ArrayList<OrderSplit>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OrderSplit _item;
        _item = new OrderSplit();
        // _id and _order_id are read with getInt, so a stored value outside int range would not
        // survive; a NULL in these columns comes back as 0.
        _item._id = _cursor.getInt(_cursorIndexOfId);
        _item._order_id = _cursor.getInt(_cursorIndexOfOrderId);
        // Nullable text columns are checked with isNull first, so a stored NULL becomes a Java
        // null rather than whatever getString would return.
        if (_cursor.isNull(_cursorIndexOfUniqueId)) {
          _item.unique_id = null;
        } else {
          _item.unique_id = _cursor.getString(_cursorIndexOfUniqueId);
        }
        if (_cursor.isNull(_cursorIndexOfId_1)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getString(_cursorIndexOfId_1);
        }
        if (_cursor.isNull(_cursorIndexOfOrderId_1)) {
          _item.order_id = null;
        } else {
          _item.order_id = _cursor.getString(_cursorIndexOfOrderId_1);
        }
        if (_cursor.isNull(_cursorIndexOfGroupName)) {
          _item.group_name = null;
        } else {
          _item.group_name = _cursor.getString(_cursorIndexOfGroupName);
        }
        // Amounts come back as float, so sums written as double by the update statements lose
        // precision beyond float range.
        _item.total = _cursor.getFloat(_cursorIndexOfTotal);
        _item.paid_amount = _cursor.getFloat(_cursorIndexOfPaidAmount);
        _item.service_charge = _cursor.getFloat(_cursorIndexOfServiceCharge);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAutoServiceChargeRemove);
        // Any nonzero stored value counts as true, not only the 1 that the writers store.
        _item.auto_service_charge_remove = _tmp != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Matches on the text order_id column rather than the integer _order_id. A null argument is
  // bound as NULL, which matches no row, so the result is then an empty list.
  @Override
  public List<OrderSplit> list(final String orderId) {
    final String _sql = "SELECT * FROM OrderSplit WHERE order_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (orderId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, orderId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "_order_id");
      final int _cursorIndexOfUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "unique_id");
      final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfOrderId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "group_name");
      final int _cursorIndexOfTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "total");
      final int _cursorIndexOfPaidAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_amount");
      final int _cursorIndexOfServiceCharge = CursorUtil.getColumnIndexOrThrow(_cursor, "service_charge");
      final int _cursorIndexOfAutoServiceChargeRemove = CursorUtil.getColumnIndexOrThrow(_cursor, "auto_service_charge_remove");
      final List<OrderSplit> _result = new ArrayList<OrderSplit>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OrderSplit _item;
        _item = new OrderSplit();
        _item._id = _cursor.getInt(_cursorIndexOfId);
        _item._order_id = _cursor.getInt(_cursorIndexOfOrderId);
        if (_cursor.isNull(_cursorIndexOfUniqueId)) {
          _item.unique_id = null;
        } else {
          _item.unique_id = _cursor.getString(_cursorIndexOfUniqueId);
        }
        if (_cursor.isNull(_cursorIndexOfId_1)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getString(_cursorIndexOfId_1);
        }
        if (_cursor.isNull(_cursorIndexOfOrderId_1)) {
          _item.order_id = null;
        } else {
          _item.order_id = _cursor.getString(_cursorIndexOfOrderId_1);
        }
        if (_cursor.isNull(_cursorIndexOfGroupName)) {
          _item.group_name = null;
        } else {
          _item.group_name = _cursor.getString(_cursorIndexOfGroupName);
        }
        _item.total = _cursor.getFloat(_cursorIndexOfTotal);
        _item.paid_amount = _cursor.getFloat(_cursorIndexOfPaidAmount);
        _item.service_charge = _cursor.getFloat(_cursorIndexOfServiceCharge);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAutoServiceChargeRemove);
        _item.auto_service_charge_remove = _tmp != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Looks up a split by text order_id and group_name together. Either argument being null matches
  // nothing, since equality with NULL is never true, and the method then returns null.
  @Override
  public OrderSplit find(final String orderId, final String name) {
    final String _sql = "SELECT * FROM OrderSplit WHERE order_id=? AND group_name=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (orderId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, orderId);
    }
    _argIndex = 2;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "_order_id");
      final int _cursorIndexOfUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "unique_id");
      final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfOrderId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "group_name");
      final int _cursorIndexOfTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "total");
      final int _cursorIndexOfPaidAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_amount");
      final int _cursorIndexOfServiceCharge = CursorUtil.getColumnIndexOrThrow(_cursor, "service_charge");
      final int _cursorIndexOfAutoServiceChargeRemove = CursorUtil.getColumnIndexOrThrow(_cursor, "auto_service_charge_remove");
      final OrderSplit _result;
      // Only the first row is read. If several splits share the same order and group name, which
      // one is returned is not defined, as the query has no ORDER BY.
      if(_cursor.moveToFirst()) {
        _result = new OrderSplit();
        _result._id = _cursor.getInt(_cursorIndexOfId);
        _result._order_id = _cursor.getInt(_cursorIndexOfOrderId);
        if (_cursor.isNull(_cursorIndexOfUniqueId)) {
          _result.unique_id = null;
        } else {
          _result.unique_id = _cursor.getString(_cursorIndexOfUniqueId);
        }
        if (_cursor.isNull(_cursorIndexOfId_1)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getString(_cursorIndexOfId_1);
        }
        if (_cursor.isNull(_cursorIndexOfOrderId_1)) {
          _result.order_id = null;
        } else {
          _result.order_id = _cursor.getString(_cursorIndexOfOrderId_1);
        }
        if (_cursor.isNull(_cursorIndexOfGroupName)) {
          _result.group_name = null;
        } else {
          _result.group_name = _cursor.getString(_cursorIndexOfGroupName);
        }
        _result.total = _cursor.getFloat(_cursorIndexOfTotal);
        _result.paid_amount = _cursor.getFloat(_cursorIndexOfPaidAmount);
        _result.service_charge = _cursor.getFloat(_cursorIndexOfServiceCharge);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAutoServiceChargeRemove);
        _result.auto_service_charge_remove = _tmp != 0;
      } else {
        // No matching row gives null rather than an empty object, so callers must check for it.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Reads one split by its integer _id key, returning null when that key does not exist.
  @Override
  public OrderSplit view(final int split_id) {
    final String _sql = "SELECT * FROM OrderSplit WHERE _id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, split_id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "_order_id");
      final int _cursorIndexOfUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "unique_id");
      final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfOrderId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "group_name");
      final int _cursorIndexOfTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "total");
      final int _cursorIndexOfPaidAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_amount");
      final int _cursorIndexOfServiceCharge = CursorUtil.getColumnIndexOrThrow(_cursor, "service_charge");
      final int _cursorIndexOfAutoServiceChargeRemove = CursorUtil.getColumnIndexOrThrow(_cursor, "auto_service_charge_remove");
      final OrderSplit _result;
      if(_cursor.moveToFirst()) {
        _result = new OrderSplit();
        _result._id = _cursor.getInt(_cursorIndexOfId);
        _result._order_id = _cursor.getInt(_cursorIndexOfOrderId);
        if (_cursor.isNull(_cursorIndexOfUniqueId)) {
          _result.unique_id = null;
        } else {
          _result.unique_id = _cursor.getString(_cursorIndexOfUniqueId);
        }
        if (_cursor.isNull(_cursorIndexOfId_1)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getString(_cursorIndexOfId_1);
        }
        if (_cursor.isNull(_cursorIndexOfOrderId_1)) {
          _result.order_id = null;
        } else {
          _result.order_id = _cursor.getString(_cursorIndexOfOrderId_1);
        }
        if (_cursor.isNull(_cursorIndexOfGroupName)) {
          _result.group_name = null;
        } else {
          _result.group_name = _cursor.getString(_cursorIndexOfGroupName);
        }
        _result.total = _cursor.getFloat(_cursorIndexOfTotal);
        _result.paid_amount = _cursor.getFloat(_cursorIndexOfPaidAmount);
        _result.service_charge = _cursor.getFloat(_cursorIndexOfServiceCharge);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAutoServiceChargeRemove);
        _result.auto_service_charge_remove = _tmp != 0;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Reads one split by the text id column, which is distinct from the integer _id key. A null
  // argument matches nothing and returns null.
  @Override
  public OrderSplit view(final String split_id) {
    final String _sql = "SELECT * FROM OrderSplit WHERE id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (split_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, split_id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "_order_id");
      final int _cursorIndexOfUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "unique_id");
      final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfOrderId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "group_name");
      final int _cursorIndexOfTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "total");
      final int _cursorIndexOfPaidAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_amount");
      final int _cursorIndexOfServiceCharge = CursorUtil.getColumnIndexOrThrow(_cursor, "service_charge");
      final int _cursorIndexOfAutoServiceChargeRemove = CursorUtil.getColumnIndexOrThrow(_cursor, "auto_service_charge_remove");
      final OrderSplit _result;
      if(_cursor.moveToFirst()) {
        _result = new OrderSplit();
        _result._id = _cursor.getInt(_cursorIndexOfId);
        _result._order_id = _cursor.getInt(_cursorIndexOfOrderId);
        if (_cursor.isNull(_cursorIndexOfUniqueId)) {
          _result.unique_id = null;
        } else {
          _result.unique_id = _cursor.getString(_cursorIndexOfUniqueId);
        }
        if (_cursor.isNull(_cursorIndexOfId_1)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getString(_cursorIndexOfId_1);
        }
        if (_cursor.isNull(_cursorIndexOfOrderId_1)) {
          _result.order_id = null;
        } else {
          _result.order_id = _cursor.getString(_cursorIndexOfOrderId_1);
        }
        if (_cursor.isNull(_cursorIndexOfGroupName)) {
          _result.group_name = null;
        } else {
          _result.group_name = _cursor.getString(_cursorIndexOfGroupName);
        }
        _result.total = _cursor.getFloat(_cursorIndexOfTotal);
        _result.paid_amount = _cursor.getFloat(_cursorIndexOfPaidAmount);
        _result.service_charge = _cursor.getFloat(_cursorIndexOfServiceCharge);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAutoServiceChargeRemove);
        _result.auto_service_charge_remove = _tmp != 0;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Looks a split up by unique_id and returns only the first match, or null when none matches or
  // the argument is null.
  @Override
  public OrderSplit viewByUniqueId(final String unique_id) {
    final String _sql = "SELECT * FROM OrderSplit WHERE unique_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (unique_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, unique_id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "_order_id");
      final int _cursorIndexOfUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "unique_id");
      final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfOrderId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "group_name");
      final int _cursorIndexOfTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "total");
      final int _cursorIndexOfPaidAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "paid_amount");
      final int _cursorIndexOfServiceCharge = CursorUtil.getColumnIndexOrThrow(_cursor, "service_charge");
      final int _cursorIndexOfAutoServiceChargeRemove = CursorUtil.getColumnIndexOrThrow(_cursor, "auto_service_charge_remove");
      final OrderSplit _result;
      if(_cursor.moveToFirst()) {
        _result = new OrderSplit();
        _result._id = _cursor.getInt(_cursorIndexOfId);
        _result._order_id = _cursor.getInt(_cursorIndexOfOrderId);
        if (_cursor.isNull(_cursorIndexOfUniqueId)) {
          _result.unique_id = null;
        } else {
          _result.unique_id = _cursor.getString(_cursorIndexOfUniqueId);
        }
        if (_cursor.isNull(_cursorIndexOfId_1)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getString(_cursorIndexOfId_1);
        }
        if (_cursor.isNull(_cursorIndexOfOrderId_1)) {
          _result.order_id = null;
        } else {
          _result.order_id = _cursor.getString(_cursorIndexOfOrderId_1);
        }
        if (_cursor.isNull(_cursorIndexOfGroupName)) {
          _result.group_name = null;
        } else {
          _result.group_name = _cursor.getString(_cursorIndexOfGroupName);
        }
        _result.total = _cursor.getFloat(_cursorIndexOfTotal);
        _result.paid_amount = _cursor.getFloat(_cursorIndexOfPaidAmount);
        _result.service_charge = _cursor.getFloat(_cursorIndexOfServiceCharge);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAutoServiceChargeRemove);
        _result.auto_service_charge_remove = _tmp != 0;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Deletes the splits of one order whose id is not in the given list. Because the placeholder
  // count depends on the list size, the SQL is built and compiled on each call instead of using a
  // shared statement.
  @Override
  public void deleteOtherIdsButNotThis(final int orderId, final List<String> ids) {
    __db.assertNotSuspendingTransaction();
    // For orderId 7 and ids ["a","b"] the text becomes DELETE FROM OrderSplit WHERE _order_id =?
    // AND id NOT IN(?,?), bound as 7, "a", "b".
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM OrderSplit WHERE _order_id =");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND id NOT IN(");
    // A null ids list throws here, before any SQL runs. An empty list yields NOT IN(), which
    // SQLite accepts as true for every row, so every split of the order is then deleted.
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, orderId);
    _argIndex = 2;
    // Ids are bound from position 2 in list order. A null element binds NULL, and NOT IN with a
    // NULL in the list is never true, so no row is deleted at all in that case. Rows whose own id
    // is NULL are likewise never deleted by a non-empty list.
    for (String _item : ids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The freshly compiled statement is not returned to any pool; only the transaction needs
    // closing here.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns an empty list, since every OrderSplit column maps directly to a SQLite type without a
  // converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
