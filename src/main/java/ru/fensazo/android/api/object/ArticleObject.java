/*
 * Holds one article as returned by the API, with a helper that picks its display image.
 */
package ru.fensazo.android.api.object;

import java.util.ArrayList;

public class ArticleObject
{
	public int id;
	public String title;
	public String content;
	public int free;
	public int in_favorite;
	public String issue_id;
	public IssueObject issue;
	public ArrayList<MediaObject> media;
	public int[] pages;
	public MagazineObject magazine;
	public ArrayList<ImageObject> image;
	public ArrayList<ImageObject> cover;

	/**
	 * Uses ImageObject.getProperImage on image first, then the first image's url if that gave an
	 * empty string. Cover's large variant is used only when image is null, or when it gave nothing
	 * and is empty.
	 */
	public String getImageUrl() 
	{
		String url = "";
		if (image != null) 
		{
			url = ImageObject.getProperImage(image);
			if (!url.equals(""))
			{
				return ImageObject.getProperImage(image);
			}
			else if (image.size() > 0)
			{
				return image.get(0).url;
			}
		}
		return ImageObject.getLargeImage(cover);
	}
}
