/*
 * Declares the reads and writes the app performs on stored Package rows, keyed by their string id.
 */
package com.evdetix.tego.androidtv.database;

import com.evdetix.tego.androidtv.model.Package;

import java.util.ArrayList;
import java.util.List;

public interface PackageDao {
    void deleteAll();

    void update(Package user);

    void insert(Package package1);

    void insertAll(ArrayList<Package> packages);

    void updateAll(List<Package> packages);

    List<Package> getExpired();

    Package getById(String id);
}
