package mdns;

import app.discovery.Device2;

import transport2.Logger;

import util.ViewFinder;

public final class MdnsRecord {

    //The record sequence number
    public int sequence;

    //The device sid 
    public String sid;

    //The device uuid 
    public String uuid;

    //The hash part of the service name
    public String hash;

    //The record revision code (initialized to 1)
    public int revision = 1;

    //The full avahi service name string
    public String name;

    //Flag to indicate whether or not the record has been completely resolved
    public boolean completed;

    //The device found under this record
    public Device2 device;

    public MdnsRecord(int sequence, String sid, String uuid, String hash, String name) {
        super();
        this.sid = sid;
        this.uuid = uuid;
        this.hash = hash;
        this.sequence = sequence;
        this.name = name;
    }

    /**
     * Expects "sid:uuid:hash:version" with a version from 0 to 999999; any other shape returns
     * null, while an empty name throws.
     */
    public static MdnsRecord parseRecord(String name) {
        if (ViewFinder.isEmpty(name)) {
            throw new IllegalArgumentException("Invalid avahi service name=" + name);
        }
        String[] fields = name.split(":");
        int versionNumber = -1;
        if (fields != null && fields.length == 4) {
            try {
                // An unparsable version stays -1, which fails the range check so null is returned.
                versionNumber = Integer.parseInt(fields[3]);
            } catch (NumberFormatException nfe) {
                Logger.error("AndroidMdnsRecord", "Fail to parse version str=" + fields[3], null);
            }
            String sid = fields[0];
            String uuid = fields[1];
            String hash = fields[2];
            if (!ViewFinder.isEmpty(sid) && !ViewFinder.isEmpty(uuid) &&
                    !ViewFinder.isEmpty(hash) && (versionNumber < 1000000 && versionNumber >= 0)) {
                return new MdnsRecord(versionNumber, sid, uuid, hash, name);
            }
        }

        return null;
    }

    @Override
    public final synchronized String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("avahi service name=").append(name);
        sb.append(" sid=").append(sid);
        sb.append(" uuid=").append(uuid);
        sb.append(" hash=").append(hash);
        sb.append(" sequence=").append(sequence);
        sb.append(" completed=").append(completed);
        return sb.toString();
    }
}
