/*
 * Carries out PackageDao against the Package table. Writes use three statements built once in the
 * constructor: an insert that skips conflicting rows, an update keyed by id, and a delete-all.
 * Each write runs in its own transaction. The two reads run fresh queries and copy each cursor row
 * field by field into a new Package, turning the integer dontShow back into a boolean. Column
 * order in the SQL, the bind methods and the cursor reads all mirror the table defined in
 * AppDatabase_Impl.
 */
package com.evdetix.tego.androidtv.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evdetix.tego.androidtv.model.Package;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PackageDaoImpl implements PackageDao {
  // Database that owns the transactions and connections every method here uses.
  private final RoomDatabase __db;

  // Built once and reused by both insert and insertAll.
  private final EntityInsertionAdapter<Package> __insertionAdapterOfPackage;

  // Shared by update and updateAll; rows are matched on id.
  private final EntityDeletionOrUpdateAdapter<Package> __updateAdapterOfPackage;

  // Compiled statement for deleteAll, acquired and released around each call so it can be reused.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public PackageDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPackage = new EntityInsertionAdapter<Package>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE skips, without throwing, a row whose id already exists or whose null id breaks
        // NOT NULL; existing rows are never overwritten here.
        return "INSERT OR IGNORE INTO `Package` (`endDate`,`active`,`id`,`pId`,`packageNoExpiry`,`packageStatus`,`packageNameShort`,`startDate`,`dontShow`,`packageType`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Package value) {
        // Placeholders are bound one-based in the same order as the column list in the SQL, and
        // each null string field becomes SQL NULL.
        if (value.endDate == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.endDate);
        }
        if (value.active == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.active);
        }
        if (value.id == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.id);
        }
        if (value.pId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.pId);
        }
        if (value.packageNoExpiry == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.packageNoExpiry);
        }
        if (value.packageStatus == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.packageStatus);
        }
        if (value.packageNameShort == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.packageNameShort);
        }
        if (value.startDate == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.startDate);
        }
        // dontShow is stored in its NOT NULL INTEGER column as 1 for true and 0 for false.
        final int _tmp = value.dontShow ? 1 : 0;
        stmt.bindLong(9, _tmp);
        if (value.packageType == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.packageType);
        }
      }
    };
    this.__updateAdapterOfPackage = new EntityDeletionOrUpdateAdapter<Package>(__db) {
      @Override
      public String createQuery() {
        // Every column, id included, is rewritten from the object for the row whose id matches. If
        // no row has that id, nothing changes and no error is raised. OR ABORT undoes this
        // statement's change on a constraint failure.
        return "UPDATE OR ABORT `Package` SET `endDate` = ?,`active` = ?,`id` = ?,`pId` = ?,`packageNoExpiry` = ?,`packageStatus` = ?,`packageNameShort` = ?,`startDate` = ?,`dontShow` = ?,`packageType` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Package value) {
        if (value.endDate == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.endDate);
        }
        if (value.active == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.active);
        }
        if (value.id == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.id);
        }
        if (value.pId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.pId);
        }
        if (value.packageNoExpiry == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.packageNoExpiry);
        }
        if (value.packageStatus == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.packageStatus);
        }
        if (value.packageNameShort == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.packageNameShort);
        }
        if (value.startDate == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.startDate);
        }
        final int _tmp = value.dontShow ? 1 : 0;
        stmt.bindLong(9, _tmp);
        if (value.packageType == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.packageType);
        }
        // The eleventh placeholder is the WHERE id, taken from the same field as the SET id, so
        // the key never changes. A null id matches no row, because id = NULL is never true.
        if (value.id == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.id);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Package";
        return _query;
      }
    };
  }

  @Override
  public void deleteAll() {
    // Throws if called inside a suspending transaction, as does every method here.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The count of deleted rows is returned but ignored.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released after endTransaction, so it returns to the shared slot only once
      // the delete has finished.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void update(Package user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of updated rows, which is discarded, so a missing id is not
      // reported to the caller.
      __updateAdapterOfPackage.handle(user);
      // Without this mark, endTransaction would roll the write back; an exception skips the mark,
      // and the write is undone.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(Package package1) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPackage.insert(package1);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(ArrayList<Package> packages) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All elements go in one transaction, so an exception on any row rolls back the rows
      // inserted before it. Ignored conflicts do not throw and so do not roll anything back.
      __insertionAdapterOfPackage.insert(packages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(List<Package> packages) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each element is updated in turn inside the same transaction, so the batch commits or fails
      // as one.
      __updateAdapterOfPackage.handleMultiple(packages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Package> getExpired() {
    // Returns only rows whose status is exactly the string EXPIRED, compared case-sensitively, and
    // whose dontShow is 0.
    final String _sql = "SELECT * FROM Package WHERE packageStatus='EXPIRED' AND dontShow=0";
    // The query has no placeholders, so it takes zero arguments. The pooled statement is released
    // in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The cursor is used directly rather than copied. It is closed in the finally block even if
    // reading fails.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name; a missing column throws before any row is
      // read.
      final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "endDate");
      final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPId = CursorUtil.getColumnIndexOrThrow(_cursor, "pId");
      final int _cursorIndexOfPackageNoExpiry = CursorUtil.getColumnIndexOrThrow(_cursor, "packageNoExpiry");
      final int _cursorIndexOfPackageStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "packageStatus");
      final int _cursorIndexOfPackageNameShort = CursorUtil.getColumnIndexOrThrow(_cursor, "packageNameShort");
      final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "startDate");
      final int _cursorIndexOfDontShow = CursorUtil.getColumnIndexOrThrow(_cursor, "dontShow");
      final int _cursorIndexOfPackageType = CursorUtil.getColumnIndexOrThrow(_cursor, "packageType");
      // Sized from the cursor's row count; an empty result gives an empty list, never null.
      final List<Package> _result = new ArrayList<Package>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Package _item;
        _item = new Package();
        _item.endDate = _cursor.getString(_cursorIndexOfEndDate);
        _item.active = _cursor.getString(_cursorIndexOfActive);
        _item.id = _cursor.getString(_cursorIndexOfId);
        _item.pId = _cursor.getString(_cursorIndexOfPId);
        _item.packageNoExpiry = _cursor.getString(_cursorIndexOfPackageNoExpiry);
        _item.packageStatus = _cursor.getString(_cursorIndexOfPackageStatus);
        _item.packageNameShort = _cursor.getString(_cursorIndexOfPackageNameShort);
        _item.startDate = _cursor.getString(_cursorIndexOfStartDate);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDontShow);
        // Any non-zero value reads back as true, so the 1 written by the adapters becomes true
        // again.
        _item.dontShow = _tmp != 0;
        _item.packageType = _cursor.getString(_cursorIndexOfPackageType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Package getById(String id) {
    final String _sql = "SELECT * FROM Package WHERE id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, which id = ? never matches, so the method then returns null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "endDate");
      final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPId = CursorUtil.getColumnIndexOrThrow(_cursor, "pId");
      final int _cursorIndexOfPackageNoExpiry = CursorUtil.getColumnIndexOrThrow(_cursor, "packageNoExpiry");
      final int _cursorIndexOfPackageStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "packageStatus");
      final int _cursorIndexOfPackageNameShort = CursorUtil.getColumnIndexOrThrow(_cursor, "packageNameShort");
      final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "startDate");
      final int _cursorIndexOfDontShow = CursorUtil.getColumnIndexOrThrow(_cursor, "dontShow");
      final int _cursorIndexOfPackageType = CursorUtil.getColumnIndexOrThrow(_cursor, "packageType");
      final Package _result;
      // id is the primary key, so at most one row matches and only the first is read.
      if(_cursor.moveToFirst()) {
        _result = new Package();
        _result.endDate = _cursor.getString(_cursorIndexOfEndDate);
        _result.active = _cursor.getString(_cursorIndexOfActive);
        _result.id = _cursor.getString(_cursorIndexOfId);
        _result.pId = _cursor.getString(_cursorIndexOfPId);
        _result.packageNoExpiry = _cursor.getString(_cursorIndexOfPackageNoExpiry);
        _result.packageStatus = _cursor.getString(_cursorIndexOfPackageStatus);
        _result.packageNameShort = _cursor.getString(_cursorIndexOfPackageNameShort);
        _result.startDate = _cursor.getString(_cursorIndexOfStartDate);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDontShow);
        _result.dontShow = _tmp != 0;
        _result.packageType = _cursor.getString(_cursorIndexOfPackageType);
      } else {
        // A missing row gives null rather than an exception, so callers must check for it.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
