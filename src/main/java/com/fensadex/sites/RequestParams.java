package com.fensadex.sites;

import b.c.b.a.c_2;

import java.util.HashMap;

class RequestParams {

    @c_2("args")
    public HashMap<String, String> argsMap;

    @c_2("assets")
    public HashMap<String, String> assetsMap;
}
