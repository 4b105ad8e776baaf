/*
 * Holds one monitored server's address, port, status and scan state, and persists it through
 * DatabaseHelper. findById and loadAll read entries, save writes this one and delete removes it.
 * Servers sort with online ones first, then by name ignoring case. copyFrom merges a freshly found
 * copy into a stored entry.
 */
package com.bravetor.rsm;

import android.content.Context;

import java.util.ArrayList;

import app.db.DatabaseHelper;

/**
 * Raw Comparable, so compareTo casts its argument and throws ClassCastException for anything but a
 * Server.
 */
public class Server implements Comparable {
    public int version;
    public boolean online = false;
    public boolean hasPassword = false;
    public String ip = "";
    public String name = "";
    public String uniqueId = "";
    public long id = -1;
    public int osType = 1024;
    public String path = "";
    public int port = 19150;
    public long lastSeen = 0;
    public int flags;
    public int scanId;
    private String password = null;

    public static Server findById(long id) {
        return DatabaseHelper.getServer(id);
    }

    static ArrayList loadAll() {
        return DatabaseHelper.getServers();
    }

    /**
     * Example: an online "beta" sorts before an offline "Alpha" (-1), and two offline entries are
     * ordered by name ignoring case.
     */
    public int compareByName(Server other) {
        if (this.online) {
            if (other.online) {
                return this.name.compareToIgnoreCase(other.name);
            }
            return -1;
        } else if (other.online) {
            return 1;
        }
        return this.name.compareToIgnoreCase(other.name);
    }

    boolean delete() {
        return DatabaseHelper.deleteServer(this);
    }

    @Override
    public int compareTo(Object obj) {
        return compareByName((Server) obj);
    }

    public String getPassword() {
        return this.password;
    }

    /**
     * online is copied first, so the name is taken from other when other is offline or this name
     * is empty. The address gains a "#" prefix, which ServerEditDialog hides. id is not copied,
     * and the save happens only when other.id is 0 or more.
     */
    void copyFrom(Context ctx, Server other) {
        this.version = other.version;
        this.online = other.online;
        this.ip = "#" + other.ip;
        if (!this.online || this.name.length() == 0) {
            this.name = other.name;
        }
        this.osType = other.osType;
        this.path = other.path;
        this.version = other.version;
        this.flags = other.flags;
        this.port = other.port;
        this.lastSeen = other.lastSeen;
        this.scanId = other.scanId;
        if (other.id >= 0) {
            save(ctx);
        }
    }

    public long save(Context ctx) {
        return DatabaseHelper.insertServer(ctx, this);
    }

    public void setPassword(String newPassword) {
        this.password = newPassword;
    }

    /**
     * Writes to the database only when the value changes. setUniqueId below works the same way.
     */
    public void setOsType(Context ctx, int type) {
        if (type != this.osType) {
            this.osType = type;
            save(ctx);
        }
    }

    public void setUniqueId(Context ctx, String newId) {
        if (!this.uniqueId.equals(newId)) {
            this.uniqueId = newId;
            save(ctx);
        }
    }

    @Override
    public String toString() {
        return this.name;
    }
}
