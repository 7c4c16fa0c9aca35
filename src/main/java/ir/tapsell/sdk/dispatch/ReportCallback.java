/*
 * Handles the server reply to a suggestion report sent by SuggestionFetcher.reportSuggestion. On
 * success it marks the suggestion done in TapsellConfig. Errors and completion do nothing, so a
 * failed report leaves the suggestion unmarked.
 */
package ir.tapsell.sdk.dispatch;

import ir.tapsell.sdk.TapsellConfig;
import ir.tapsell.sdk.network.request.ApiCallback;

import java.util.UUID;

class ReportCallback implements ApiCallback<String> {
  final SuggestionFetcher owner;
  final String suggestionId;

  ReportCallback(SuggestionFetcher owner, String suggestionId) {
    this.owner = owner;
    this.suggestionId = suggestionId;
  }

  @Override
  public void onSuccess(String response) {
    TapsellConfig.getInstance().markSuggestionDone(owner.context, UUID.fromString(suggestionId));
  }

  @Override
  public void onError(Throwable t) {

  }

  @Override
  public void onFinish() {

  }
}
