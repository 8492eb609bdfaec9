package com.vungle.warren.persistence;

import com.vungle.warren.model.o_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Stand-in for the Vungle SDK's repository task (not served): the stored reports not failed (a != 3). */
public final class c_2 implements Callable<List<o_2>> {
    private final a_2 repository;

    public c_2(a_2 repository) {
        this.repository = repository;
    }

    @Override
    public List<o_2> call() {
        List<o_2> ready = new ArrayList<>();
        for (o_2 report : repository.reports) {
            if (report.a != 3) {
                ready.add(report);
            }
        }
        return ready;
    }
}
