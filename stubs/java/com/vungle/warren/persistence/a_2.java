package com.vungle.warren.persistence;

import com.vungle.warren.model.o_2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Vungle SDK's repository (not served): keeps report entries; b runs its tasks,
 * f(entry) drops a sent entry, w(entry) saves one.
 */
public final class a_2 {
    public final ExecutorService b = Executors.newSingleThreadExecutor();
    final List<o_2> reports = new CopyOnWriteArrayList<>();

    public void f(o_2 report) throws DatabaseHelper.DBException {
        reports.remove(report);
    }

    public void w(o_2 report) throws DatabaseHelper.DBException {
        if (!reports.contains(report)) {
            reports.add(report);
        }
    }
}
