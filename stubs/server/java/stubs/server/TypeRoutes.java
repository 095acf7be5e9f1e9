/*
 * Each kind call registers four routes that share one getter for the user's list, so add, update
 * and delete all change that stored list in place. Names are trimmed and a blank one is refused,
 * while delete takes its id from the path rest.
 */
package stubs.server;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.function.Function;

import static com.dalnelio.me.common.SysStatusCode.ERROR;
import static com.dalnelio.me.common.SysStatusCode.SUCCESS;
import static stubs.server.StandInServer.find;
import static stubs.server.StandInServer.env;
import static stubs.server.StandInServer.json;

/**
 * Stand-in server paths for the user's friend types, 事由 projects and remind types: list (bare array), add (data = new id), update and delete/{id}, kept per user.
 */
final class TypeRoutes {

    static void register(StandInServer s) {
        kind(s, "/friendtype", "type", "亲友类型", "请输入亲友类型名称", u -> u.friendTypes);
        kind(s, "/project", "project", "事由", "请输入事由", u -> u.projects);
        kind(s, "/remindtype", "type", "提醒类型", "请输入提醒类型名称", u -> u.remindTypes);
    }

    /** Records keep keys {key}Id and {key}Name; the app posts them capitalised (TypeName, ProjectId). */
    private static void kind(StandInServer s, String path, String key, String label, String empty,
                             Function<Store.User, List<JSONObject>> of) {
        String id = key + "Id", name = key + "Name";
        String idParam = Character.toUpperCase(id.charAt(0)) + id.substring(1),
                nameParam = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        s.route("GET", path, StandInServer.Auth.LIST, r -> json(of.apply(r.user)));
        s.route("POST", path, StandInServer.Auth.ENV, r -> {
            String n = r.p(nameParam).trim();
            if (n.isEmpty()) return env(ERROR, empty, "");
            String newId = Store.guid();
            of.apply(r.user).add(new JSONObject(true).fluentPut(id, newId).fluentPut(name, n));
            return env(SUCCESS, label + "添加成功", newId);
        });
        s.route("POST", path + "/update", StandInServer.Auth.ENV, r -> {
            JSONObject rec = find(of.apply(r.user), id, r.p(idParam));
            String n = r.p(nameParam).trim();
            if (rec == null) return env(ERROR, label + "不存在", "");
            if (n.isEmpty()) return env(ERROR, empty, "");
            rec.put(name, n);
            return env(SUCCESS, label + "修改成功", "");
        });
        s.route("POST", path + "/delete", StandInServer.Auth.ENV, r -> {
            JSONObject rec = find(of.apply(r.user), id, r.rest);
            if (rec == null) return env(ERROR, label + "不存在", "");
            of.apply(r.user).remove(rec);
            return env(SUCCESS, label + "删除成功", "");
        });
    }
}
