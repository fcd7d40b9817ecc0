/*
 * Turns a JSON array string into a list by having Gson parse it into an array type first.
 */
package com.example.xcaller.storage;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JsonListUtils {

    /**
     * 将string类型数据进行解析成为List前先要解析成为T[]
     *
     * @param data 数据
     * @return 数据列表
     */
    public static <T> List<T> parse(String data, Class<T[]> cls) {
        T[] array = new Gson().fromJson(data, cls);
        // Copying into an ArrayList makes the list growable; Arrays.asList alone is fixed-size,
        // and appendPhoneNumbers calls addAll on the result.
        List<T> list = new ArrayList<>(Arrays.asList(array));
        return list;
    }
}
