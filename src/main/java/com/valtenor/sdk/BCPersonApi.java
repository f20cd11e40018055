/*
 * Keeps a person's cache of teams in a concurrent map keyed by team id, along with a cached invite
 * array and the times the teams and invites were cached. getTeams, createTeam and deleteTeam each
 * store the caller's callback in one shared field and start an operation that reports back through
 * one shared listener. That listener updates the cache first and only then notifies whichever
 * callback is stored at that moment, so if calls overlap, the results go to the most recent
 * caller. Read methods return sorted or filtered copies of the cached teams.
 */
package com.valtenor.sdk;

import android.os.Bundle;
import android.util.Log;

import com.valtenor.sdk.BCOperation.BCOperationType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BCPersonApi {

    protected BCTeamInvite[] mCachedTeamInvites;
    protected Date mCachedTeamInvitesAt;
    protected Date mCachedTeamsAt;

    public Date getCachedTeamsAt() {
        return mCachedTeamsAt;
    }

    public void setCachedTeamsAt(Date val) {
        mCachedTeamsAt = val;
    }

    /**
     * Arrays.asList returns a fixed-size view backed by the cached array, so set() writes through
     * to the cache and add() or remove() throw.
     */
    public List<BCTeamInvite> getCachedTeamInvites() {
        if (mCachedTeamInvites == null) {
            return null;
        }
        return Arrays.asList(mCachedTeamInvites);
    }

    public void setAllCachedTeamInvites(List<BCTeamInvite> val) {
        // The list is copied into a new array, so later changes to val do not reach the cache; a
        // null list fails on val.size().
        mCachedTeamInvites = val.toArray(new BCTeamInvite[val.size()]);
    }

    public Date getCachedTeamInvitesAt() {
        return mCachedTeamInvitesAt;
    }

    public void setCachedTeamInvitesAt(Date val) {
        mCachedTeamInvitesAt = val;
    }

    protected Map<String, BCTeam> mTeamForKey;

    private BCPersonCallback mPersonCallback;
    /**
     * One listener serves every operation started here, and it branches on the operation type.
     * Team loads and creates arrive through onOperationSuccess, deletes arrive through onSuccess
     * with the type inside the bundle, and any error is forwarded without checking which operation
     * failed.
     */
    private OperationListener mOperationCallback = new OperationListener() {
        @Override
        public void onOperationSuccess(BCOperation operation, Bundle result) {
            if (operation.getOperationType() == BCOperationType.BC_OPERATION_TYPE_GET_TEAMS) {
                List<BCTeam> teams = result.getParcelableArrayList("ValteNorSDK_TEAMS");
                // Loaded teams are merged into the cache without clearing it first, so a team
                // missing from the new response stays cached until removeCachedTeam is called.
                cacheTeamsFromArray(teams);
                // The timestamp is set after merging, so hasTeamsCacheExpired measures freshness
                // from this load.
                mCachedTeamsAt = new Date();
                if (mPersonCallback != null) {
                    mPersonCallback.onDidLoadTeams(getAllCachedTeams());
                }
            } else if (operation.getOperationType() == BCOperationType.BC_OPERATION_TYPE_CREATE_TEAM) {
                BCTeam team = result.getParcelable("ValteNorSDK_TEAM");
                cacheTeam(team);
                if (mPersonCallback != null) {
                    mPersonCallback.onDidCreateTeam(team);
                }
            }
        }

        @Override
        public void onSuccess(Bundle result) {
            // The operation type is read back from the result bundle, because this callback is not
            // given the operation object.
            BCOperationType opType = (BCOperationType) result.getSerializable("ValteNorSDK_OPERATION_TYPE");
            if (opType  == BCOperationType.BC_OPERATION_TYPE_DELETE_TEAM) {
                BCTeam team = (BCTeam) result.getParcelable("ValteNorSDK_TEAM");
                removeCachedTeam(team);
                if (mPersonCallback != null) {
                    mPersonCallback.onDidDeleteTeam();
                }
            }
        }

        @Override
        public void onOperationError(BCOperation operation, BCError error) {
            if (mPersonCallback != null) {
                mPersonCallback.onDidFailWithError(error);
            }
        }
    };

    private static final String TAG = "BCPersonApi";

    public BCPersonApi() {
        mTeamForKey = new ConcurrentHashMap<String, BCTeam>();
    }

    public List<BCTeam> getAllCachedTeams() {
        // The returned list is a sorted copy of the map values, so changing it does not touch the
        // cache.
        return AdDataParser.sortTeams(new ArrayList<BCTeam>(mTeamForKey.values()), true);
    }

    public boolean hasTeamsCacheExpired() {
        return AdDataParser.isTimestampStale(mCachedTeamsAt);
    }

    public int getTeamCount() {
        return mTeamForKey.size();
    }

    public void cacheTeamsFromArray(List<BCTeam> teams) {
        if (null != teams) {
            for (BCTeam team : teams) {
                cacheTeam(team);
            }
        }
    }

    public void cacheTeam(BCTeam team) {
        // Teams with a blank id, or with exactly the fixed id string compared here, are not
        // cached; a repeated id replaces the earlier entry; a null team fails on getTeamID().
        if (!AdDataParser.isBlank(team.getTeamID()) && !team.getTeamID().equals("00000000-0000-0000-0000-000000000000")) {
            mTeamForKey.put(team.getTeamID(), team);
        }
    }

    public void removeCachedTeam(BCTeam cachedTeam) {
        if (cachedTeam != null) {
            mTeamForKey.remove(cachedTeam.getTeamID());
        }
    }

    /**
     * A blank id returns null without touching the map.
     */
    public BCTeam getCachedTeamWithTeamID(String teamID) {
        if (AdDataParser.isBlank(teamID)) {
            return null;
        }
        return mTeamForKey.get(teamID);
    }

    public List<BCTeam> getCachedTeamsWithOwner(BCPerson owner) {
        if (null == owner) {
            return null;
        }
        // Teams are matched by name against the owner's user name rather than by any owner id,
        // then sorted.
        return AdDataParser.sortTeams(AdDataParser.filterTeamsByName(new ArrayList<BCTeam>(mTeamForKey.values()), owner.getUserName()), true);
    }

    public void getTeams(boolean preferCached, BCPersonCallback callback) {
        // The callback is stored before either branch, so both the cached reply and a later
        // listener reply reach this caller.
        mPersonCallback = callback;
        // Only when preferCached is true and the cache is fresh is the callback invoked right away
        // on the calling thread; otherwise a GET_TEAMS operation with identifier "teams" is
        // started, with a null transport.
        if (preferCached && !hasTeamsCacheExpired()) {
            if (mPersonCallback != null) {
                mPersonCallback.onDidLoadTeams(getAllCachedTeams());
            }
            return;
        }

        LocationOperation locationOperation = new LocationOperation();
        locationOperation.setOperationType(BCOperationType.BC_OPERATION_TYPE_GET_TEAMS);
        locationOperation.setIdentifier("teams");
        locationOperation.execute(mOperationCallback, null);
    }

    public void createTeam(BCTeam toCreate, BCPersonCallback callback) {
        mPersonCallback = callback;
        try {
            // The team is serialized with Gson and parsed into a JSONObject; if that parsing
            // throws, the error is only logged and the callback is never called.
            JSONObject payload = new JSONObject(GsonHolder.getGson().toJson(toCreate, BCTeam.class));
            PostObjectsOperation postOperation = new PostObjectsOperation();
            postOperation.setOperationType(BCOperationType.BC_OPERATION_TYPE_CREATE_TEAM);
            postOperation.setIdentifier("teams");
            postOperation.payload = payload;
            postOperation.execute(mOperationCallback, null);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
    }

    public void deleteTeam(BCTeam toDelete, BCPersonCallback callback) {
        mPersonCallback = callback;

        Bundle requestBundle = new Bundle();
            // The team travels in the request bundle under "ValteNorSDK_TEAM", the same key
            // onSuccess reads when it removes the team from the cache.
            requestBundle.putParcelable("ValteNorSDK_TEAM", toDelete);

        BCBasicRequestOperation deleteOperation = new BCBasicRequestOperation();
        deleteOperation.setOperationType(BCOperationType.BC_OPERATION_TYPE_DELETE_TEAM);
        // The identifier carries the team id as a path segment, for example "teams/abc" for id
        // "abc"; a null toDelete fails here.
        deleteOperation.setIdentifier("teams/" + toDelete.getTeamID());
        deleteOperation.bundle = requestBundle;
        deleteOperation.execute(mOperationCallback);
    }
}
