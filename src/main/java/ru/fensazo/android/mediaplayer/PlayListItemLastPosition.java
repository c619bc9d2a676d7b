/*
 * Stores the last playback position for each playlist, item and part as a database row, mirrored
 * in a static in-memory cache keyed by one combined long. initFromCache loads every row into
 * positionCache and has to succeed before getOrCreate is called, because getOrCreate reads and
 * fills only that cache. save writes a single record through the DAO. Equality depends on the
 * combined key alone, not on the stored position.
 */
package ru.fensazo.android.mediaplayer;

import androidx.collection.LongSparseArray;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;

import ru.fensazo.android.db.ActiveRecord;

@DatabaseTable(tableName = "play_list_item_last_pos")
public class PlayListItemLastPosition extends ActiveRecord implements Comparable<PlayListItemLastPosition> {

    /**
     * The id column; the full constructor fills it from getKey, while the no-argument constructor
     * leaves it for ORMLite to set when loading rows.
     */
    @DatabaseField(id = true)
    public long key;

    @DatabaseField
    public int playListId;

    @DatabaseField
    public int itemIndex;

    @DatabaseField
    public int partIndex;

    @DatabaseField
    public long position;

    /**
     * Shared by all callers; getOrCreate hands out the cached objects themselves, so a changed
     * position is visible through the cache at once but reaches the database only through save.
     */
    public static LongSparseArray<PlayListItemLastPosition> positionCache;

    public PlayListItemLastPosition() {
    }

    public PlayListItemLastPosition(int playListId, int itemIndex, int partIndex) {
        this(playListId, itemIndex, partIndex, -1);
    }

    public PlayListItemLastPosition(int playListId, int itemIndex, int partIndex, long position) {
        this.playListId = playListId;
        this.itemIndex = itemIndex;
        this.partIndex = partIndex;
        this.position = position;
        this.key = this.getKey();
    }

    /**
     * Key built from the three indices, with three decimal digits each for the item and the part.
     */
    public long getKey() {
        // For example, playlist 12, item 3, part 4 gives the key 12003004.
        return (this.playListId * 1000L + this.itemIndex) * 1000L + this.partIndex;
    }

    /**
     * Only looks in positionCache, which stays null until initFromCache succeeds; an uncached key
     * gets a new entry with no position (-1), kept in the cache.
     */
    public static PlayListItemLastPosition getOrCreate(int playListId, int itemIndex, int partIndex) {
        PlayListItemLastPosition position = new PlayListItemLastPosition(playListId, itemIndex, partIndex);
        // An existing cached entry wins and the newly built one is dropped, so every caller asking
        // for the same three indices gets the same object.
        if (positionCache.get(position.getKey()) == null) positionCache.put(position.getKey(), position);
        return positionCache.get(position.getKey());
    }

    public static void save(PlayListItemLastPosition position) {
        try {
            // createOrUpdate matches on the key id field, so saving an entry for the same indices
            // overwrites the earlier row; a failure is only printed and the cache is left as it
            // was.
            getDao().createOrUpdate(position);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static Dao<PlayListItemLastPosition, Integer> getDao() throws SQLException {
        return ActiveRecord.getDb().getPlayListItemDao();
    }

    public static boolean initFromCache() {
        try {
            List<PlayListItemLastPosition> positions = getDao().queryForAll();
            // The cache is replaced only after the query returns, so a failed query keeps the
            // previous cache, or null, in place.
            positionCache = new LongSparseArray<>();
            for (PlayListItemLastPosition position : positions) {
                positionCache.put(position.getKey(), position);
            }
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean equals(Object obj) {
        PlayListItemLastPosition other = (PlayListItemLastPosition) obj;
        // Two entries for the same playlist, item and part are equal even when their positions
        // differ.
        return other.getKey() == this.getKey();
    }

    @Override
    public int compareTo(PlayListItemLastPosition other) {
        return (other.equals(this) ? 0 : 1);
    }
}
