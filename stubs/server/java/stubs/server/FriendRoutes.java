package stubs.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static stubs.server.StandInServer.sum;
import static stubs.server.StandInServer.json;

/**
 * Stand-in server paths for friends: the friend search and one friend's totals,
 * computed from the user's stored gift and with records (one friend's records themselves come from
 * GET /gifts and /withceremony with friendName, in BookRoutes and WithRoutes).
 */
class FriendRoutes {

    static void register(StandInServer s) {
        // Name contains the text; the type is matched by name (SearchActivity sends getTypeName()).
        s.route("GET", "/friends", StandInServer.Auth.LIST, r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject c : StandInServer.contacts(r.user))
                if (c.getString("friendName").contains(r.p("friendName"))
                        && (r.p("friendType").isEmpty() || r.p("friendType").equals(c.getString("typeName"))))
                    out.add(new JSONObject(true).fluentPut("friendName", c.get("friendName"))
                            .fluentPut("friendType", c.get("friendType")).fluentPut("typeName", c.get("typeName")));
            return json(out);
        });
        s.route("GET", "/friends/stats", StandInServer.Auth.OBJECT, r -> {
            List<JSONObject> gifts = ofFriend(r.user.gifts, r.p("friendName")), withs = ofFriend(r.user.withs, r.p("friendName"));
            return json(new JSONObject(true).fluentPut("giftsNumber", gifts.size()).fluentPut("giftsMoney", sum(gifts))
                    .fluentPut("withNumber", withs.size()).fluentPut("withMoney", sum(withs)).fluentPut("remark", ""));
        });
    }

    static List<JSONObject> ofFriend(List<JSONObject> records, String friendName) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject rec : records)
            if (friendName.equals(rec.getString("friendName"))) out.add(rec);
        return out;
    }
}
