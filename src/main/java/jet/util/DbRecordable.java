package jet.util;

import jet.connect.Record;

/** A record that a cross tab groups and aggregates. */
public interface DbRecordable extends Record {
}
