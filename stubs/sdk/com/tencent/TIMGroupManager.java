// Stand-in for the Tencent IM SDK's TIMGroupManager (create/join/quit/delete groups), keeping the groups of this
// process in memory; a group hosted outside this process is joined as if it existed. Answers on the main looper.
package com.tencent;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TIMGroupManager {

    private static final TIMGroupManager INSTANCE = new TIMGroupManager();

    private static class Group {
        String owner;
        final Set<String> members = new HashSet<String>();
    }

    private final Map<String, Group> groups = new HashMap<String, Group>();
    private int nextId = 1;

    private TIMGroupManager() {
    }

    public static TIMGroupManager getInstance() {
        return INSTANCE;
    }

    /**
     * Creates the group with this login as owner and member and answers its id. An id already used answers 10025
     * (the owner who used it is a member again, as the SDK lets an owner reuse its group).
     */
    public void createGroup(String type, List<String> members, String name, String groupId,
            final TIMValueCallBack<String> cb) {
        // type and name are ignored here, while the SDK sends both to the server.
        String self = TIMManager.getInstance().getLoginUser();
        if (self == null) {
            TIMManager.postError(cb, 6014, "not logged in");
            return;
        }
        final String id;
        synchronized (groups) {
            id = TextUtils.isEmpty(groupId) ? "@TGS#" + (nextId++) : groupId;
            Group g = groups.get(id);
            if (g != null) {
                if (self.equals(g.owner)) {
                    g.members.add(self);
                }
                TIMManager.postError(cb, 10025, "group id has been used");
                return;
            }
            g = new Group();
            g.owner = self;
            g.members.add(self);
            if (members != null) {
                g.members.addAll(members);
            }
            groups.put(id, g);
        }
        TIMManager.post(new Runnable() {
            @Override
            public void run() {
                if (cb != null) {
                    cb.onSuccess(id);
                }
            }
        });
    }

    /** Joins this login to the group; 10013 if it is a member already. */
    public void applyJoinGroup(String groupId, String reason, TIMCallBack cb) {
        String self = TIMManager.getInstance().getLoginUser();
        if (self == null) {
            TIMManager.postError(cb, 6014, "not logged in");
            return;
        }
        if (TextUtils.isEmpty(groupId)) {
            TIMManager.postError(cb, 6017, "invalid parameters");
            return;
        }
        synchronized (groups) {
            Group g = groups.get(groupId);
            // Unlike the SDK, whose server refuses a group that does not exist, a group unknown
            // here is created on join.
            if (g == null) {
                g = new Group();
                groups.put(groupId, g);
            }
            if (!g.members.add(self)) {
                TIMManager.postError(cb, 10013, "already group member");
                return;
            }
        }
        TIMManager.postSuccess(cb);
    }

    /** Leaves the group; 10007 if not a member, 10009 for the owner (who deletes it instead). */
    public void quitGroup(String groupId, TIMCallBack cb) {
        String self = TIMManager.getInstance().getLoginUser();
        if (self == null) {
            TIMManager.postError(cb, 6014, "not logged in");
            return;
        }
        synchronized (groups) {
            Group g = groupId == null ? null : groups.get(groupId);
            if (g == null || !g.members.contains(self)) {
                TIMManager.postError(cb, 10007, "not a member of group " + groupId);
                return;
            }
            if (self.equals(g.owner)) {
                TIMManager.postError(cb, 10009, "the owner can not quit the group");
                return;
            }
            g.members.remove(self);
        }
        TIMManager.postSuccess(cb);
    }

    /** Deletes the group; 10010 if there is none, 10004 if this login is not its owner. */
    public void deleteGroup(String groupId, TIMCallBack cb) {
        String self = TIMManager.getInstance().getLoginUser();
        if (self == null) {
            TIMManager.postError(cb, 6014, "not logged in");
            return;
        }
        synchronized (groups) {
            Group g = groupId == null ? null : groups.get(groupId);
            if (g == null) {
                TIMManager.postError(cb, 10010, "group not found");
                return;
            }
            if (!self.equals(g.owner)) {
                TIMManager.postError(cb, 10004, "no permission");
                return;
            }
            groups.remove(groupId);
        }
        TIMManager.postSuccess(cb);
    }

    boolean isMember(String groupId, String identifier) {
        synchronized (groups) {
            Group g = groupId == null ? null : groups.get(groupId);
            return g != null && g.members.contains(identifier);
        }
    }

    void dropMember(String identifier) {
        synchronized (groups) {
            for (Group g : groups.values()) {
                g.members.remove(identifier);
            }
        }
    }
}
