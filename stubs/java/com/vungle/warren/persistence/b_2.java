package com.vungle.warren.persistence;

import com.vungle.warren.model.o_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Stand-in for the Vungle SDK's repository task (not served): every stored report. */
public final class b_2 implements Callable<List<o_2>> {
    private final a_2 repository;

    public b_2(a_2 repository) {
        this.repository = repository;
    }

    @Override
    public List<o_2> call() {
        return new ArrayList<>(repository.reports);
    }
}
