/*
 * Response to opening an issue for statistics, carrying a session string.
 */
package ru.fensazo.android.api.object;

@SuppressWarnings("unused")
public class StatisticIssueOpenResponse extends FensazoResponse {
    public String session;
}
