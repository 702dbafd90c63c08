package com.norvalia.callbacks;

import com.norvalia.beans.OperatorService;

import java.util.ArrayList;

/** Hands the services and operators to the caller once they are stored in the operator table. */
public interface ServiceListCallback {

    void onSuccess(ArrayList<OperatorService> operators);
}
