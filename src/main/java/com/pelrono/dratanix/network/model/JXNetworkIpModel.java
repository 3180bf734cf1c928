/*
 * Holds an interface's numeric type, name and IP address; isWlan0 matches type 1 only, and isWlan2
 * type 3 only.
 */
package com.pelrono.dratanix.network.model;

public class JXNetworkIpModel {

    public int type;
    public String name,ipAddress;

    public JXNetworkIpModel(int type, String name, String ipAddress) {
        this.type = type;
        this.name = name;
        this.ipAddress = ipAddress;
    }

    public boolean isWlan0(){
        return type == 1;
    }

    public boolean isWlan2(){
        return type == 3;
    }

}
