/*
 * WebSocket listener that drives MLabTest's login and test-selection exchange, then routes
 * messages to the test modules the server requests. The protocol state, the queue of pending
 * modules and the active module are static fields of MLabTest, so every instance shares them.
 * onConnect sends the login and sets LOGIN_SENT. Messages then move the state through
 * WAIT_FOR_TEST_IDS and WAIT_FOR_MSG_RESULTS, and a type 9 message finishes the test.
 */
package com.raltatia.datacollection.measurements.speedtest;

import com.raltatia.datacollection.androidwebsockets.WebSocketClient;
import com.raltatia.datacollection.androidwebsockets.WebSocketClient$2;

import org.json.JSONException;
import org.json.JSONObject;

class MLabTest$3 implements WebSocketClient.Listener {
  final MLabTest this$0;

  MLabTest$3(MLabTest test) {
    this.this$0 = test;
  }

  @Override
  public final void onConnect() {
    String logTag = MLabTest.tag;
    this.this$0.webSocketClient.a(MLabTest.access$20800(this.this$0.requestedTests));
    MLabTest.state = MLabTest.State.LOGIN_SENT;
  }

  @Override
  public final void b() {
  }

  @Override
  public final void onMessage(byte[] data) {
    // parts[0] holds the message type as a Byte and parts[3] holds the payload text; a payload
    // that is not JSON leaves json null.
    Object[] parts = MLabTest.access$21200(data);
    JSONObject json = null;
    byte type = ((Byte) parts[0]).byteValue();
    String payload = (String) parts[3];
    try {
      json = new JSONObject(payload);
    } catch (JSONException e) {
      String logTag = MLabTest.tag;
    }
    // A started test module handles messages until it reports that it is done
    if ((MLabTest.currentTest == null) && (MLabTest.pendingTests.size() > 0)) {
      // Modules are taken from the end of the list; because test IDs are queued in reverse, this
      // runs them in the order the server listed them.
      MLabTest.currentTest = (MLabTest.NDTtestModule) MLabTest.pendingTests.remove(MLabTest.pendingTests.size() - 1);
    }
    if (MLabTest.currentTest != null) {
      String logTag = MLabTest.tag;
      if (MLabTest.currentTest.handleMessage(type, json)) {
        MLabTest.currentTest = null;
        logTag = MLabTest.tag;
      }
    }
    else {
      String logTag = MLabTest.tag;
      MLabTest.State currentState = MLabTest.state;
      logTag = MLabTest.tag;
      try {
        // Messages whose type does not fit the current state are ignored here; in LOGIN_SENT they
        // are only logged.
        if (MLabTest.state == MLabTest.State.LOGIN_SENT) {
          if (type == 1) {
            if (json != null) {
              // JSONObject.get throws JSONException when msg is missing, so that case reaches the
              // catch below rather than the null checks.
              if (("" + json.get("msg")).equals("9990")) {
                this.this$0.webSocketClient.a(MLabTest.access$20900(10, ""));
              } else if (("" + json.get("msg")).equals("9977")) {
                logTag = MLabTest.tag;
              }
              logTag = MLabTest.tag;
            }
          } else if (type == 2) {
            if ((json != null) && (json.get("msg") != null)) {
              if (!((String) json.get("msg")).substring(0, 1).equals("v")) {
                logTag = MLabTest.tag;
                new StringBuilder().append("Bad MSG ").append(json.get("msg")).toString();
              }
              // Any non-null msg advances the state, and one not starting with "v" is only logged.
              MLabTest.state = MLabTest.State.WAIT_FOR_TEST_IDS;
            }
          } else {
            logTag = MLabTest.tag;
          }
        } else if ((MLabTest.state == MLabTest.State.WAIT_FOR_TEST_IDS) && (type == 2)) {
          if ((json != null) && (json.get("msg") != null)) {
            String[] testIds = ((String) json.get("msg")).split(" ");
            // Example: "2 4 32" is walked backwards, queuing the meta, S2C and C2S modules in that
            // order, so C2S is removed and run first.
            int i = testIds.length - 1;
            for (; i >= 0; i--) {
              if (testIds[i].equals("2")) {
                logTag = MLabTest.tag;
                MLabTest.pendingTests.add(this.this$0.new NdtC2sTest());
              } else if (testIds[i].equals("4")) {
                MLabTest.pendingTests.add(this.this$0.new NdtS2cTest((byte) 0));
              } else if (testIds[i].equals("32")) {
                MLabTest.pendingTests.add(this.this$0.new NdtMetaTest((byte) 0));
              } else if (!testIds[i].equals("")) {
                logTag = MLabTest.tag;
              }
            }
            MLabTest.state = MLabTest.State.WAIT_FOR_MSG_RESULTS;
          }
        } else if ((MLabTest.state == MLabTest.State.WAIT_FOR_MSG_RESULTS) && (type == 8)) {
          logTag = MLabTest.tag;
          new StringBuilder().append("MSG_RESULTS ").append(json).toString();
          MLabTest.access$20600(this.this$0, json);
        } else if ((MLabTest.state == MLabTest.State.WAIT_FOR_MSG_RESULTS) && (type == 9)) {
          logTag = MLabTest.tag;
          this.this$0.notifyFinished();
          MLabTest.access$21700(this.this$0);
          WebSocketClient client = this.this$0.webSocketClient;
          if (client.b != null) {
            client.c.post(new WebSocketClient$2(client));
          }
        }
      } catch (JSONException e) {
        // A JSON error fails the test only while running is set.
        if (this.this$0.running)
        {
          logTag = MLabTest.tag;
          this.this$0.notifyFailed();
        }
      }
    }
  }

  @Override
  public final void onDisconnect(int code, String reason)
  {
    String logTag = MLabTest.tag;
    String.format("Disconnected! Code: %d Reason: %s", new Object[] { Integer.valueOf(code), reason });
  }

  @Override
  public final void c()
  {
    if (this.this$0.running)
    {
      String logTag = MLabTest.tag;
      this.this$0.notifyFailed();
    }
    String logTag = MLabTest.tag;
  }
}
