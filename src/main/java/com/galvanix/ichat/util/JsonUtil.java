/*
 * Converts JSON text or json-lib objects into beans, bean lists, nested maps and lists, or
 * one-level maps whose keys spell out each leaf's path; it also flattens Map/List trees that are
 * already built. Flattening is recursive: an object child adds "." and its key to the parent path,
 * and an array element adds "~" and its index. So {"a":{"b":1},"c":[2]} becomes a.b=1 and c~0=2.
 * Each keyed overload returns a fresh LinkedHashMap, which its caller merges with putAll. The
 * class keeps no state, so calls need no particular order.
 */
package com.galvanix.ichat.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class JsonUtil {

    /**
     * 把对象转换成json
     */
    public static String objToJson(Object obj) {
        JSONObject json = JSONObject.fromObject(obj);
        return json.toString();
    }

    /**
     * 把json映射成对象
     */
    @SuppressWarnings("unchecked")
    public static <T> T jsonToBean(String jsonStr, Class<T> bean){

        // Parses the text first, then lets toBean build an instance of the given class from the
        // object's keys.
        JSONObject JSON = JSONObject.fromObject(jsonStr);
        return (T) JSONObject.toBean(JSON, bean);
    }

    /**
     * Overload for an object that is already parsed; jsonToBeanList calls it for each object
     * element.
     */
    @SuppressWarnings("unchecked")
    public static <T> T jsonToBean(JSONObject json, Class<T> bean){

        return (T) JSONObject.toBean(json, bean);
    }

    /**
     * Walks the array in order and keeps its shape: a nested array becomes a nested List, an
     * object becomes a bean of cls, and any other value is added unchanged. For example,
     * [{...},[{...}],5] gives [bean,[bean],5]. An empty array gives an empty list. The raw List
     * means callers must cast the elements.
     */
    public static List jsonToBeanList(JSONArray json, Class cls){
        List list = new ArrayList();
        Iterator it = json.iterator();
        Object objTemp;
        while (it.hasNext()) {
            objTemp = it.next();
            if(objTemp instanceof JSONArray){
                list.add(jsonToBeanList((JSONArray)objTemp, cls));
            }else if(objTemp instanceof JSONObject){
                list.add(jsonToBean((JSONObject)objTemp,cls));
            }else{
                list.add(objTemp);
            }

        };

        return list;
    }


    /**
     * Json->List<Map<String,Object >> : Map里面的value值的类型为：List<map<String,Object>、如果是String或者int则保持不变>、String、int
     * @param json json数组
     * @return 返回List<Map<String,Object >> 对象
     */
    @SuppressWarnings("unchecked")
    public static List<Object> jsonToMapList(JSONArray json){
        // Mirrors jsonToBeanList, but objects become maps through jsonToMap. The two methods
        // recurse into each other until only plain values remain.
        List<Object> list = new ArrayList<>();;
        for (Object o : json) {
            if (o instanceof JSONArray) {
                list.add(jsonToMapList((JSONArray) o));
            } else if (o instanceof JSONObject){
                list.add(jsonToMap((JSONObject) o));
            } else {
                list.add(o);
            }
        }
        return list;
    }
    /**
     * Json->Map<String,Object>: Map中的value值的类型为：Map<String,Object>、String、int、List<Map<String,Object>>
     * @param str json字符串
     * @return Map<>
     */

    public static Map<String,Object> jsonToMap(String str) {
        // Unlike jsonToMapTemp(String), a parse error here is not caught and reaches the caller.
        JSONObject json = JSONObject.fromObject(str);
        return JsonUtil.jsonToMap(json);
    }

    /**
     * Json->Map<String,Object >: Map中的value值的类型为：Map<String,Object>、String、int、
     * @param json json对象
     * @return Map<String,Object >
     */

    public static Map<String,Object> jsonToMap(JSONObject json){
        Set<?> set = json.keySet();
        // 创建一个Map，并且创建时申请空间的大小为传递进来的json的键的数量
        Map<String,Object> map = new HashMap<>(set.size());

        // 遍历 JSONObject
        Iterator<?> it = json.keySet().iterator();
        Object key,value;
        while(it.hasNext()){
            key = it.next();
            value = json.get(key);
            // 如果值的类型为 JSONArray，则将其转为 List
            if(value instanceof JSONArray){
                // Arrays keep their nesting here: they become lists instead of "~"-indexed keys.
                map.put(key.toString(),jsonToMapList((JSONArray)value));
            }else if(value instanceof JSONObject){
                // 如果值的类型为 JSONObject，则递归调用来转成 Map
                map.put(key.toString(), jsonToMap((JSONObject) value));
            }else{
                // 否则说明是普通的值，也就是非 JSONObject 和 JSONArray，那么直接加到 Map 中
                map.put(key.toString(),json.get(key));
            }
        }
        return map;
    }




    /**
     * 获取json中的信息，并拼接，方便检索
     * data字符串的字段名部分的特点：
     *      1. 有下一级的字段，名称由上级字段名称加上.和本字段名称拼接
     *      2. 数组中的元素，名称由数组字段名称加上~和索引值拼接
     * 解析失败时返回null
     * @param str json字符串
     * @return Map<>
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> jsonToMapTemp(String str){
        // Any exception raised while parsing or flattening is swallowed, so callers must check for
        // null before using the result.
        Map<String,Object> map = null;
        try {
            JSONObject json = JSONObject.fromObject(str);
            map = JsonUtil.jsonToMapTemp(json);
        } catch (Exception e) {
        }
        return map;
    }



    /**
     * Same as the one-argument form, but every key is prefixed with keyup and ".". For example,
     * keyup "data" with {"a":1} gives "data.a"=1.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> jsonToMapTemp(String str, String keyup){
        Map<String,Object> map = null;
        try {
            JSONObject json = JSONObject.fromObject(str);
            map = JsonUtil.jsonToMapTemp(json, keyup);
        } catch (Exception e) {
        }
        return map;
    }
    /**
     * Json->Map<String,Object>  拼接后的key并不是根结点以下的key字段
     * @param json json对象
     * @return Map<String, Object>
     */

    @SuppressWarnings("unchecked")
    public static Map<String,Object> jsonToMapTemp(JSONObject json){
        // Root keys are stored as they are; only values nested below the root get path prefixes.
        Set<?> set = json.keySet();
        // 创建一个Map,并且申请空间的大小为传递进来的json的键的数量
        Map<String,Object> map = new LinkedHashMap<String, Object>(set.size());

        // 遍历 JSONObject
        Iterator<?> it = json.keySet().iterator();
        Object key,value;
        while(it.hasNext()){
            key = it.next();
            value = json.get(key);
            // 如果值的类型为 JSONArray 或 JSONObject，则递归展开
            if(value instanceof JSONArray){
                // An empty array or object adds no entries, so its key disappears from the result
                // entirely. If two paths produce equal strings, putAll lets the later one replace
                // the earlier.
                map.putAll(JsonUtil.jsonToMapTemp((JSONArray)value, key.toString()));
                continue;
            }else if(value instanceof JSONObject){
                map.putAll(JsonUtil.jsonToMapTemp((JSONObject) value, key.toString()));
                continue;
            }else{
                // 否则说明是普通的值，也就是非 JSONObject 和 JSONArray(普通键值对)，那么直接加到 Map 中
                map.put(key.toString(),json.get(key));
            }


        }
        return map;
    }

    /**
     * Json –> Map<String,Object>  拼接后的key是根结点以下的后代节点的路径
     *
     * @param json  json对象
     * @param keyup 字段的上级路径的普通字符串
     * @return Map<String, Object>
     */

    @SuppressWarnings("unchecked")
    public static Map<String, Object> jsonToMapTemp(JSONObject json, String keyup){
        Map<String,Object> map = new LinkedHashMap<String, Object>();

        // 遍历 JSONObject
        Iterator<?> it = json.keySet().iterator();
        Object key,value;
        String keynew ;
        while(it.hasNext()){
            key = it.next();
            // 拼接key
            keynew = keyup+"."+key;
            value = json.get(key);
            // 如果值的类型为 JSONArray 或 JSONObject，则递归展开
            if(value instanceof JSONArray){

                map.putAll(JsonUtil.jsonToMapTemp((JSONArray)value, keynew));
                continue;

            }else if(value instanceof JSONObject){
                map.putAll(JsonUtil.jsonToMapTemp((JSONObject) value,keynew));
                continue;

            }else{
                // 否则说明是普通的值，也就是非 JSONObject 和 JSONArray(普通键值对)，那么直接加到 Map 中
                map.put(keynew,json.get(key));
            }


        }
        return map;
    }

    /**
     *  Json –> Map<String,Object>  拼接后的key是根结点以下的后代节点的路径，还要处理中括号的索引~~
     * @param json  json数组
     * @param keyup 字段的上级路径的普通字符串
     * @return Map<String, Object>
     */

    @SuppressWarnings("unchecked")
    public static Map<String, Object> jsonToMapTemp(JSONArray json, String keyup){

        // Each element's path is keyup, then "~", then its index. Nested arrays stack their
        // indices, so [[1]] under "m" gives "m~0~0"=1, and an object at index 1 under "c" passes
        // "c~1" down, giving keys such as "c~1.d".
        Map<String,Object> map = new LinkedHashMap<String, Object>();
        // 根据索引遍历 JSONArray
        for (int i = 0; i < json.size(); i++) {
            Object obj = json.get(i);
            if (obj instanceof JSONArray) {
                map.putAll(JsonUtil.jsonToMapTemp((JSONArray) obj, keyup + "~" + i));
            } else if (obj instanceof JSONObject) {
                map.putAll(JsonUtil.jsonToMapTemp((JSONObject) obj,keyup+ "~" + i));
            } else {
                map.put(keyup + "~" + i, obj);
            }

        }
        return map;

    }

    /**
     * List<Map<String,Object>> -> Map<>
     * @param listmap list<map<String,Object>>
     * @return map<String,Object>
     */

    @SuppressWarnings("unchecked")
    public static Map<String, Object> LMToMapTemp(List<Map<String, Object>> listmap){
        // Uses the fixed root "data" as the prefix. For example, [{"x":1}] gives "data~0.x"=1. The
        // instanceof checks also accept elements that are not maps, despite the declared element
        // type, and store them as "data~i".
        Map<String,Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < listmap.size(); i++) {
            Object obj = listmap.get(i);
            if (obj instanceof Map<?,?>) {
                map.putAll(JsonUtil.LMToMapTemp((Map<String, Object>) obj, "data~" + i));
            } else if (obj instanceof List<?>) {
                map.putAll(JsonUtil.LMToMapTemp((List<Object>) obj,"data~"+ i));
            } else {
                map.put("data~" + i, obj);
            }

        }
        return map;
    }

    /**
     * Map->Map（平面化）
     * @param listmap Map<String,Object>
     * @return map<String,Object>
     */

    @SuppressWarnings("unchecked")
    public static Map<String, Object> LMToMapTemp(Map<String, Object> listmap){
        // Flattens plain Map/List trees, such as the output of jsonToMap, with the same path rules
        // as jsonToMapTemp(JSONObject): root keys stay bare, and nested maps and lists are
        // expanded through the keyed overloads.
        Map<String,Object> map = new LinkedHashMap<String, Object>();

        // 遍历 Map
        Iterator<?> it = listmap.keySet().iterator();
        Object key,value;
        while(it.hasNext()){
            key = it.next();
            value = listmap.get(key);
            // 如果值的类型为 Map 或 List，则递归展开
            if(value instanceof Map<?, ?>){
                map.putAll(JsonUtil.LMToMapTemp((Map<String, Object>)value, key.toString()));
                continue;
            }else if(value instanceof List<?>){
                map.putAll(JsonUtil.LMToMapTemp((List<Object>) value, key.toString()));
                continue;
            }else{
                map.put(key.toString(),listmap.get(key));
            }
        }
        return map;

    }

    /**
     * Map->Map
     * @param listmap Map<String,Object>
     * @param keyup 上级字段普通字符串
     * @return Map<String, Object>
     */

    @SuppressWarnings("unchecked")
    public static Map<String, Object> LMToMapTemp(Map<String, Object> listmap, String keyup) {
        Map<String,Object> map = new LinkedHashMap<String, Object>();

        // 遍历 Map
        Iterator<?> it = listmap.keySet().iterator();
        Object key,value;
        String keynew;
        while(it.hasNext()){
            key = it.next();
            // Appends "." and the key to the parent path, as jsonToMapTemp(JSONObject, String)
            // does for JSON objects.
            keynew = keyup+"."+key;
            value = listmap.get(key);
            // 如果值的类型为 Map 或 List，则递归展开
            if(value instanceof Map<?, ?>){
                map.putAll(LMToMapTemp((Map<String, Object>)value, keynew));
                continue;
            }else if(value instanceof List<?>){
                map.putAll(LMToMapTemp((List<Object>) value, keynew));
                continue;
            }else{
                map.put(keynew,value);
            }
        }
        return map;

    }


    /**
     * list->Map<String,Object>(平面化)
     * @param listmap 列表
     * @param keyup 上级字段普通字符串
     * @return Map<String, Object>
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> LMToMapTemp(List<Object> listmap, String keyup) {
        // List counterpart of jsonToMapTemp(JSONArray, String): each element's path gets "~" and
        // its index, and maps and lists recurse further.
        Map<String,Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < listmap.size(); i++) {
            Object obj = listmap.get(i);
            if (obj instanceof Map<?,?>) {
                map.putAll(JsonUtil.LMToMapTemp((Map<String, Object>) obj, keyup + "~" + i));
            } else if (obj instanceof List<?>) {
                map.putAll(JsonUtil.LMToMapTemp((List<Object>) obj, keyup+"~"+ i));
            } else {
                map.put(keyup + "~" + i, obj);
            }

        }
        return map;
    }


    /**
     * Returns true if the text parses as a JSON object or, failing that, as a JSON array, and
     * false only when both attempts throw.
     */
    public static final boolean isJSONValid(String jsonInString) {
        try {
            JSONObject.fromObject(jsonInString);
            return true;
        } catch (Exception ignored) {
            try {
                JSONArray.fromObject(jsonInString);
            } catch (Exception  e) {
                return false;
            }

        }
        // Reached only when the object parse failed and the array parse succeeded.
        return true;

    }

}
