package io.belnetia.db;

import a.a.b.a.b_2;
import android.arch.persistence.room.b.a_2;
import app.crypto.XorDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

class OpenHelperDelegate extends android.arch.persistence.room.i.a_2 {
    final AppDatabase_Impl database;

    OpenHelperDelegate(final AppDatabase_Impl database_Impl, final int version) {
        super(version);
        this.database = database_Impl;
    }

    // Executes the decoded statements on the database.
    @Override
    public void a(final b_2 database) {
        database.b(XorDecoder.decode(new byte[] {}, ""));
        database.b(XorDecoder.decode(new byte[] {}, ""));
        database.b(XorDecoder.decode(new byte[] {}, ""));
        database.b(XorDecoder.decode(new byte[] {}, ""));
        database.b(XorDecoder.decode(new byte[] {}, ""));
        database.b(XorDecoder.decode(new byte[] {}, ""));
        database.b(XorDecoder.decode(new byte[] {}, ""));
    }

    // Executes the decoded statements on the database.
    @Override
    public void b(final b_2 database) {
        database.b(XorDecoder.decode(new byte[] {}, ""));
        database.b(XorDecoder.decode(new byte[] {}, ""));
        database.b(XorDecoder.decode(new byte[] {}, ""));
    }

    // Notifies the registered callbacks.
    @Override
    protected void c(final b_2 database) {
        if (this.database.f != null) {
            for (int size = this.database.f.size(), i = 0; i < size; ++i) {
                ((android.arch.persistence.room.g_2.b_2) this.database.f.get(i)).a(database);
            }
        }
    }

    // Keeps the opened database, then notifies the registered callbacks.
    @Override
    public void d(final b_2 database) {
        this.database.a_5 = database;
        this.database.a(database);
        if (this.database.f != null) {
            for (int size = this.database.f.size(), i = 0; i < size; ++i) {
                ((android.arch.persistence.room.g_2.b_2) this.database.f.get(i)).b(database);
            }
        }
    }

    // Checks that each table read from the database matches the expected layout.
    @Override
    protected void e(final b_2 database) {
        final HashMap<String, a_2.a_3> columns = new HashMap<String, a_2.a_3>(4);
        columns.put(XorDecoder.decode(new byte[] {}, ""), new a_2.a_3(XorDecoder.decode(new byte[] {}, ""), XorDecoder.decode(new byte[] {}, ""), true, 1));
        columns.put(XorDecoder.decode(new byte[] {}, ""), new a_2.a_3(XorDecoder.decode(new byte[] {}, ""), XorDecoder.decode(new byte[] {}, ""), false, 0));
        columns.put(XorDecoder.decode(new byte[] {}, ""), new a_2.a_3(XorDecoder.decode(new byte[] {}, ""), XorDecoder.decode(new byte[] {}, ""), false, 0));
        columns.put(XorDecoder.decode(new byte[] {}, ""), new a_2.a_3(XorDecoder.decode(new byte[] {}, ""), XorDecoder.decode(new byte[] {}, ""), false, 0));
        final HashSet<a_2.b_2> foreignKeys = new HashSet<a_2.b_2>(0);
        final HashSet<a_2.d_2> indices = new HashSet<a_2.d_2>(1);
        indices.add(new a_2.d_2(XorDecoder.decode(new byte[] {}, ""), true, Arrays.asList(XorDecoder.decode(new byte[] {}, ""))));
        final a_2 expectedTable = new a_2(XorDecoder.decode(new byte[] {}, ""), columns, foreignKeys, indices);
        final a_2 existingTable = android.arch.persistence.room.b.a_2.a(database, XorDecoder.decode(new byte[] {}, ""));
        if (!expectedTable.equals(existingTable)) {
            throw new IllegalStateException(XorDecoder.decode(new byte[] {}, "") + expectedTable + XorDecoder.decode(new byte[] {}, "") + existingTable);
        }
        final HashMap<String, a_2.a_3> secondColumns = new HashMap<String, a_2.a_3>(11);
        secondColumns.put(XorDecoder.decode(new byte[] {}, ""), new a_2.a_3(XorDecoder.decode(new byte[] {}, ""), XorDecoder.decode(new byte[] {}, ""), true, 1));
        secondColumns.put(XorDecoder.decode(new byte[] {}, ""), new a_2.a_3(XorDecoder.decode(new byte[] {}, ""), XorDecoder.decode(new byte[] {}, ""), false, 0));
        secondColumns.put(XorDecoder.decode(new byte[] {}, ""), new a_2.a_3(XorDecoder.decode(new byte[] {}, ""), XorDecoder.decode(new byte[] {}, ""), false, 0));
        secondColumns.put(XorDecoder.decode(new byte[] {}, ""), new a_2.a_3(XorDecoder.decode(new byte[] {}, ""), XorDecoder.decode(new byte[] {}, ""), false, 0));
        secondColumns.put(XorDecoder.decode(new byte[] {}, ""), new a_2.a_3(XorDecoder.decode(new byte[] {}, ""), XorDecoder.decode(new byte[] {}, ""), false, 0));
        secondColumns.put(XorDecoder.decode(new byte[] {}, ""), new a_2.a_3(XorDecoder.decode(new byte[] {}, ""), XorDecoder.decode(new byte[] {}, ""), false, 0));
        secondColumns.put(XorDecoder.decode(new byte[] {}, ""), new a_2.a_3(XorDecoder.decode(new byte[] {}, ""), XorDecoder.decode(new byte[] {}, ""), false, 0));
        secondColumns.put(XorDecoder.decode(new byte[] {}, ""), new a_2.a_3(XorDecoder.decode(new byte[] {}, ""), XorDecoder.decode(new byte[] {}, ""), true, 0));
        secondColumns.put(XorDecoder.decode(new byte[] {}, ""), new a_2.a_3(XorDecoder.decode(new byte[] {}, ""), XorDecoder.decode(new byte[] {}, ""), true, 0));
        secondColumns.put(XorDecoder.decode(new byte[] {}, ""), new a_2.a_3(XorDecoder.decode(new byte[] {}, ""), XorDecoder.decode(new byte[] {}, ""), true, 0));
        secondColumns.put(XorDecoder.decode(new byte[] {}, ""), new a_2.a_3(XorDecoder.decode(new byte[] {}, ""), XorDecoder.decode(new byte[] {}, ""), true, 0));
        final HashSet<a_2.b_2> secondForeignKeys = new HashSet<a_2.b_2>(0);
        final HashSet<a_2.d_2> secondIndices = new HashSet<a_2.d_2>(0);
        final a_2 expectedSecondTable = new a_2(XorDecoder.decode(new byte[] {}, ""), secondColumns, secondForeignKeys, secondIndices);
        final a_2 existingSecondTable = android.arch.persistence.room.b.a_2.a(database, XorDecoder.decode(new byte[] {}, ""));
        if (!expectedSecondTable.equals(existingSecondTable)) {
            throw new IllegalStateException(XorDecoder.decode(new byte[] {}, "") + expectedSecondTable + XorDecoder.decode(new byte[] {}, "") + existingSecondTable);
        }
        final HashMap<String, a_2.a_3> thirdColumns = new HashMap<String, a_2.a_3>(4);
        thirdColumns.put(XorDecoder.decode(new byte[] {}, ""), new a_2.a_3(XorDecoder.decode(new byte[] {}, ""), XorDecoder.decode(new byte[] {}, ""), true, 1));
        thirdColumns.put(XorDecoder.decode(new byte[] {}, ""), new a_2.a_3(XorDecoder.decode(new byte[] {}, ""), XorDecoder.decode(new byte[] {}, ""), false, 0));
        thirdColumns.put(XorDecoder.decode(new byte[] {}, ""), new a_2.a_3(XorDecoder.decode(new byte[] {}, ""), XorDecoder.decode(new byte[] {}, ""), false, 0));
        thirdColumns.put(XorDecoder.decode(new byte[] {}, ""), new a_2.a_3(XorDecoder.decode(new byte[] {}, ""), XorDecoder.decode(new byte[] {}, ""), false, 0));
        final HashSet<a_2.b_2> thirdForeignKeys = new HashSet<a_2.b_2>(0);
        final HashSet<a_2.d_2> thirdIndices = new HashSet<a_2.d_2>(1);
        thirdIndices.add(new a_2.d_2(XorDecoder.decode(new byte[] {}, ""), true, Arrays.asList(XorDecoder.decode(new byte[] {}, ""))));
        final a_2 expectedThirdTable = new a_2(XorDecoder.decode(new byte[] {}, ""), thirdColumns, thirdForeignKeys, thirdIndices);
        final a_2 existingThirdTable = android.arch.persistence.room.b.a_2.a(database, XorDecoder.decode(new byte[] {}, ""));
        if (!expectedThirdTable.equals(existingThirdTable)) {
            throw new IllegalStateException(XorDecoder.decode(new byte[] {}, "") + expectedThirdTable + XorDecoder.decode(new byte[] {}, "") + existingThirdTable);
        }
    }
}
