/*
 * Builds a RegionInfo from a JSON object by reading its "name" string and turning each value of
 * its "maps" object into a MapInfo through the Gson context, so any adapters registered for
 * MapInfo apply. The keys of "maps" are dropped, and only the values are kept, in the object's
 * entry order.
 */
package com.oblatec.gw2.wvw.api.adapter;

import com.oblatec.gw2.wvw.api.model.MapInfo;
import com.oblatec.gw2.wvw.api.model.RegionInfo;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Set;

public class RegionInfoTypeAdapter
    implements JsonDeserializer<RegionInfo> {

  @Override
  public RegionInfo deserialize(JsonElement element, Type type, JsonDeserializationContext context)
      throws JsonParseException {
    RegionInfo regionInfo = new RegionInfo();

    JsonObject rootObject = element.getAsJsonObject();

    regionInfo.name = rootObject.get("name").getAsString();

    Set<Map.Entry<String, JsonElement>> mapSet = rootObject.get("maps").getAsJsonObject().entrySet();
    // The array is sized to the number of map entries, so it is empty when "maps" is {}.
    regionInfo.maps = new MapInfo[mapSet.size()];
    int i = 0;
    for (Map.Entry<String, JsonElement> mapEntry : mapSet) {
      regionInfo.maps[i] = context.deserialize(mapEntry.getValue(), MapInfo.class);
      i++;
    }

    return regionInfo;
  }
}
