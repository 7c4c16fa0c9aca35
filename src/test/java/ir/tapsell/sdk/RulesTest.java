/*
 * Checks the rules around suggestions that need no server: JsonStorage file round trips and their
 * null cases, splitting a response into unseen and seen suggestions, the JSON of request models
 * and SuggestionIds, and the accepted ctaType range. Suggestions are built from JSON with a fixed
 * call-to-action id through the shared JsonStorage.GSON.
 */
package ir.tapsell.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import ir.tapsell.sdk.cache.JsonStorage;
import ir.tapsell.sdk.model.SuggestionIds;
import ir.tapsell.sdk.network.response.SuggestionResponse;
import ir.tapsell.sdk.network.response.suggestion.SuggestionCta;
import ir.tapsell.sdk.network.response.suggestion.SuggestionItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
  static final String A = "082265b6-3cf3-4f84-abff-c9856e08ebd2";
  static final String B = "49822089-5bbf-419a-b0be-aa1863f58057";
  static final String C = "a107e305-9b08-4b76-8c61-f637d545c651";
  static final String CTA = "77b9d8d2-52c1-42a0-9aaf-1673b954e214";
  final Context context = RuntimeEnvironment.getApplication();

  /**
   * Only the two ids are set, so serializing the item back gives exactly those two keys.
   */
  static SuggestionItem item(String id) {
    return JsonStorage.GSON.fromJson("{\"suggestionId\":\"" + id + "\",\"callToActionId\":\"" + CTA + "\"}", SuggestionItem.class);
  }

  static SuggestionResponse response(String json) {
    return JsonStorage.GSON.fromJson(json, SuggestionResponse.class);
  }

  @Test
  public void jsonStorageRoundTripAndNullCases() throws Throwable {
    // The file sits in a subdirectory that does not exist yet, so saveList has to create it for
    // the load below to succeed.
    File file = new File(context.getFilesDir(), "dir/ids.json");
    List<SuggestionIds> list = Arrays.asList(SuggestionIds.fromResponse(item(A)), SuggestionIds.fromResponse(item(B)));
    JsonStorage.saveList(context, file, list);
    SuggestionIds[] loaded = JsonStorage.loadArray(context, file, SuggestionIds[].class);
    assertEquals(2, loaded.length);
    assertEquals(UUID.fromString(B), loaded[1].getSuggestionId());

    // A missing file and a truncated array both load as null rather than throwing.
    assertNull(JsonStorage.loadArray(context, new File(context.getFilesDir(), "missing.json"), SuggestionIds[].class));
    Files.write(file.toPath(), "[{".getBytes());
    assertNull(JsonStorage.loadArray(context, file, SuggestionIds[].class));
    // Both saving and loading fail on a null context even though the file is given, with that
    // exact message.
    try {
      JsonStorage.saveList(null, file, list);
      fail("saved without a context");
    } catch (Throwable expected) {
      assertEquals("null context", expected.getMessage());
    }
    try {
      JsonStorage.loadArray(null, file, SuggestionIds[].class);
      fail("loaded without a context");
    } catch (Throwable expected) {
      assertEquals("null context", expected.getMessage());
    }
  }

  @Test
  public void unseenSuggestionsKeepTheirOrderAndAreMovedOut() {
    // B is marked seen first, so only A and C count as unseen, in response order.
    TapsellConfig.getInstance().addSeenSuggestion(context, SuggestionIds.fromResponse(item(B)));
    String json = "{\"suggestions\":[" + JsonStorage.GSON.toJson(item(A)) + "," + JsonStorage.GSON.toJson(item(B))
        + "," + JsonStorage.GSON.toJson(item(C)) + "]}";
    assertEquals(Arrays.asList(UUID.fromString(A), UUID.fromString(C)), response(json).getUnseenIds(context));

    SuggestionResponse response = response(json);
    List<UUID> extracted = new ArrayList<>();
    // extractUnseen returns the unseen items and removes them from the response, leaving only the
    // seen B behind.
    for (SuggestionItem item : response.extractUnseen(context)) {
      extracted.add(item.getId());
    }
    assertEquals(Arrays.asList(UUID.fromString(A), UUID.fromString(C)), extracted);
    assertEquals(1, response.getSuggestions().size());
    assertEquals(UUID.fromString(B), response.getSuggestions().get(0).getId());

    // A response without a suggestions key gives empty lists, not null or an exception.
    assertTrue(response("{}").getUnseenIds(context).isEmpty());
    assertTrue(response("{}").extractUnseen(context).isEmpty());
  }

  @Test
  public void requestModelsNameEachSuggestionWithTheZone() {
    String json = JsonStorage.GSON.toJson(response("{\"suggestions\":[" + JsonStorage.GSON.toJson(item(A)) + "]}").toRequestModels(7));
    // Each request model carries the zone given to toRequestModels, and the models are wrapped in
    // an items array.
    assertEquals("{\"items\":[{\"suggestionId\":\"" + A + "\",\"callToActionId\":\"" + CTA + "\",\"zoneId\":7}]}", json);
  }

  @Test
  public void suggestionIdsCopyBothIds() {
    String json = JsonStorage.GSON.toJson(SuggestionIds.fromResponse(item(A)));
    assertEquals("{\"suggestionId\":\"" + A + "\",\"callToActionId\":\"" + CTA + "\"}", json);
  }

  @Test
  public void onlyCtaTypesOneToThreeAreValid() {
    for (int type = 1; type <= 3; type++) {
      // Types 1, 2 and 3 pass, while 0, 4 and a null type fail.
      assertTrue(JsonStorage.GSON.fromJson("{\"ctaType\":" + type + "}", SuggestionCta.class).hasValidCtaType());
    }
    for (String type : new String[] {"0", "4", "null"}) {
      assertFalse(JsonStorage.GSON.fromJson("{\"ctaType\":" + type + "}", SuggestionCta.class).hasValidCtaType());
    }
  }
}
