package com.norvalia.interfaces;

import com.norvalia.beans.CustomerProfile;

import java.util.ArrayList;

/** Hands the member list to the caller once it is stored in the member table. */
public interface MemberListListener {

    void onMemberListLoaded(ArrayList<CustomerProfile> members);
}
