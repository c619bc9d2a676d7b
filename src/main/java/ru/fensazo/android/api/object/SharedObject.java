/*
 * Share payload holding a URL, title and description.
 */
package ru.fensazo.android.api.object;

public class SharedObject extends FensazoResponse {
    public String url;
    public String title;
    public String description;
}
