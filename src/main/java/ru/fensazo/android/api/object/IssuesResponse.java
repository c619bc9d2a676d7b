/*
 * One section of a listing: its name, the magazines it references and its issues with a count,
 * plus a magazine lookup by id.
 */
package ru.fensazo.android.api.object;

import androidx.annotation.Nullable;

import java.util.ArrayList;

public class IssuesResponse extends FensazoResponse {
    public String sectionName;
    public ArrayList<MagazineObject> magazines;
    public ArrayList<IssueObject> items;
    public int count;

    /**
     * Linear scan that returns the first magazine with this id, or null.
     */
    @Nullable
    public MagazineObject getMagazineById(int id) {
        for (MagazineObject magazine : magazines) {
            if (magazine.id == id) {
                return magazine;
            }
        }
        return null;
    }

}
