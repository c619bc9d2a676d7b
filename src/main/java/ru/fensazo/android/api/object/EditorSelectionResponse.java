/*
 * Response holding a list of sections, each parsed as an IssuesResponse.
 */
package ru.fensazo.android.api.object;

import java.util.ArrayList;

public class EditorSelectionResponse extends FensazoResponse {

    public ArrayList<IssuesResponse> sections;
}
