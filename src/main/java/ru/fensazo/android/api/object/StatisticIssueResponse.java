/*
 * Response type for issue statistics calls, with no fields beyond the base response.
 */
package ru.fensazo.android.api.object;

@SuppressWarnings("unused")
public class StatisticIssueResponse extends FensazoResponse {
}
