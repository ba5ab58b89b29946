/*
 * Holds one gift event and converts it to and from a JSON object with the keys id, type, giftId,
 * avatar, name, combo, anchorName and room. For a gift whose isMult is 1, the constructor creates
 * a 30-second countdown that reports each tick to a CountdownListener and marks the message
 * finished when it ends. fromJson rebuilds both the Gift and the message from the keys that are
 * present. When keys are missing, type defaults to 0 and combo to 1.
 */
package com.taldelor.vshow.manager;

import android.os.CountDownTimer;

import com.orhanobut.logger.Logger;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.taldelor.vshow.entity.Gift;

public class GiftMessage {
  private String messageId;
  private Gift gift;
  private int combo;
  private int giftType;
  private String anchorName;
  private String room;
  private boolean finished;
  private CountDownTimer timer;
  private CountdownListener listener;

  public GiftMessage(Gift gift, int giftType) {
    // The id defaults to the construction time in milliseconds, so two messages built in the same
    // millisecond share an id; fromJson replaces it when "id" is present.
    this.messageId = String.valueOf(System.currentTimeMillis());
    this.gift = gift;
    this.giftType = giftType;
    if (gift.isMult == 1) {
      // A total of 30000 ms with a 1000 ms interval gives about 30 onTick calls, then onFinish.
      timer = new CountDownTimer(30000L, 1000L) {
        @Override
        public void onTick(long millisUntilFinished) {
          if (listener != null) {
            listener.onTick(millisUntilFinished);
          }
        }

        @Override
        public void onFinish() {
          setFinished(true);
          if (listener != null) {
            listener.onFinish();
          }
        }
      };
    }
  }

  public String getMessageId() {
    return messageId;
  }

  public int getCombo() {
    return combo;
  }

  public int getGiftType() {
    return giftType;
  }

  private void setFinished(boolean finished) {
    this.finished = finished;
  }

  @Override
  public String toString() {
    return toJson().toString();
  }

  public JsonObject toJson() {
    JsonObject jo = new JsonObject();
    jo.addProperty("id", messageId);
    jo.addProperty("type", giftType);
    jo.addProperty("giftId", gift.giftId);
    jo.addProperty("avatar", gift.avatar);
    jo.addProperty("name", gift.name);
    // combo is 0 for a message built with the constructor, since only fromJson assigns it.
    jo.addProperty("combo", combo);
    jo.addProperty("anchorName", anchorName);
    jo.addProperty("room", room);
    return jo;
  }

  public static GiftMessage fromJson(String json) {
    GiftMessage msg = null;
    try {
      // getAsJsonObject needs the top-level JSON value to be an object.
      JsonObject jo = (new JsonParser()).parse(json).getAsJsonObject();
      Gift gift = new Gift();
      // avatar and name are checked for JSON null because getAsString throws on a JsonNull, while
      // giftId is only checked for presence.
      if (jo.has("avatar") && !jo.get("avatar").isJsonNull()) {
        gift.avatar = jo.get("avatar").getAsString();
      }
      if (jo.has("giftId")) {
        gift.giftId = jo.get("giftId").getAsInt();
      }
      if (jo.has("name") && !jo.get("name").isJsonNull()) {
        gift.name = jo.get("name").getAsString();
      }
      int giftType = 0;
      if (jo.has("type")) {
        giftType = jo.get("type").getAsInt();
      }
      // Whether a countdown is created depends on the isMult value of the freshly built Gift,
      // since fromJson never sets it.
      msg = new GiftMessage(gift, giftType);
      if (jo.has("id")) {
        msg.messageId = jo.get("id").getAsString();
      }
      if (jo.has("combo")) {
        msg.combo = jo.get("combo").getAsInt();
      } else {
        // A missing combo counts as a single gift.
        msg.combo = 1;
      }
    } catch (JsonSyntaxException e) {
      Logger.e("parse json failed. %s", json);
      // Malformed JSON yields null, so callers must check the result.
      msg = null;
    }
    return msg;
  }

  public interface CountdownListener {
    void onTick(long millisUntilFinished);

    void onFinish();
  }
}
