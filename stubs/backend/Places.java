// Part of the stand-in for the app's HTTP backend: places, stations by name, adverts and passages
// (news and service texts).
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The public static helpers are meant for the other route files too.
 */
public class Places {

    static void register(final Backend b) {
        b.route("phoneLocation.do", new Backend.Handler() {
            @Override
            public Object handle(Backend.Request r) {
                String proName = r.params.get("provinceName");
                JSONObject data = new JSONObject();
                data.put("citys", citys(b, province(b, proName)));
                data.put("areas", areas(b, proName, city(b, proName, r.params.get("cityName"))));
                return Backend.ok(data);
            }
        });
        b.route("phoneLocationProvinceList.do", new Backend.Handler() {
            @Override
            public Object handle(Backend.Request r) {
                return Backend.ok(items(b.seed.getJSONArray("provinces")));
            }
        });
        b.route("phoneLocationChangeProvince.do", new Backend.Handler() {
            @Override
            public Object handle(Backend.Request r) {
                JSONObject pro = byKey(b.seed.getJSONArray("provinces"), r.params.get("provinceId"));
                String proName = pro.getString("DATA_NAME");
                JSONObject city = city(b, proName, r.params.get("cityName"));
                if (city == null) {
                    city = pro.getJSONArray("citys").getJSONObject(0);
                }
                JSONObject data = new JSONObject();
                data.put("citys", citys(b, pro));
                data.put("areas", areas(b, proName, city));
                return Backend.ok(data);
            }
        });
        b.route("phoneLocationChangeArea.do", new Backend.Handler() {
            @Override
            public Object handle(Backend.Request r) {
                String cityId = r.params.get("cityId");
                for (Object p : b.seed.getJSONArray("provinces")) {
                    JSONObject pro = (JSONObject) p;
                    JSONObject city = byKey(pro.getJSONArray("citys"), cityId);
                    if (city != null) {
                        return Backend.ok(areas(b, pro.getString("DATA_NAME"), city));
                    }
                }
                return Backend.ok(new JSONArray());
            }
        });
        b.route("toolLocationProvince.do", new Backend.Handler() {
            @Override
            public Object handle(Backend.Request r) {
                return items(b.seed.getJSONArray("provinces"));
            }
        });
        b.route("toolLocationCity.do", new Backend.Handler() {
            @Override
            public Object handle(Backend.Request r) {
                JSONObject pro = byKey(b.seed.getJSONArray("provinces"), r.params.get("provinceId"));
                return pro == null ? new JSONArray() : items(pro.getJSONArray("citys"));
            }
        });
        b.route("toolLocationArea.do", new Backend.Handler() {
            @Override
            public Object handle(Backend.Request r) {
                String cityId = r.params.get("cityId");
                for (Object p : b.seed.getJSONArray("provinces")) {
                    JSONObject city = byKey(((JSONObject) p).getJSONArray("citys"), cityId);
                    if (city != null) {
                        return items(city.getJSONArray("areas"));
                    }
                }
                return new JSONArray();
            }
        });
        b.route("phoneLocationSearchStation.do", new Backend.Handler() {
            @Override
            public Object handle(Backend.Request r) {
                String text = r.params.get("stationName");
                JSONArray data = new JSONArray();
                for (JSONObject st : stations(b, r.params.get("proName"), r.params.get("cityName"), null)) {
                    if (st.getString("DATA_STATION_NAME").contains(text)) {
                        data.add(stationOut(st));
                    }
                }
                return Backend.ok(data);
            }
        });
        b.route("phoneMediaAdv.do", new Backend.Handler() {
            @Override
            public Object handle(Backend.Request r) {
                String proName = r.params.get("proName");
                String cityName = r.params.get("cityName");
                String areaName = r.params.get("areaName");
                JSONObject data = new JSONObject();
                data.put("country", adverts(b, "country", proName, cityName, areaName));
                data.put("province", adverts(b, "province", proName, cityName, areaName));
                data.put("city", adverts(b, "city", proName, cityName, areaName));
                return Backend.ok(data);
            }
        });
        b.route("phoneMediaCityAdv.do", new Backend.Handler() {
            @Override
            public Object handle(Backend.Request r) {
                String proName = r.params.get("proName");
                String cityName = r.params.get("cityName");
                JSONArray data = new JSONArray();
                data.addAll(adverts(b, "country", proName, cityName, null));
                data.addAll(adverts(b, "province", proName, cityName, null));
                data.addAll(adverts(b, "city", proName, cityName, null));
                return Backend.ok(data);
            }
        });
        b.route("readIndexPassage.do", new Backend.Handler() {
            @Override
            public Object handle(Backend.Request r) {
                List<JSONObject> list = passages(b, "NEWS/3301/3140");
                JSONObject o = Backend.ok(null);
                o.put("newsPassages", new JSONArray(new ArrayList<Object>(list.subList(0, Math.min(INDEX_NEWS, list.size())))));
                return o;
            }
        });
        b.route("phoneReadPassageKindById.do", new Backend.Handler() {
            @Override
            public Object handle(Backend.Request r) {
                String kindKey = r.params.get("kindKey");
                JSONArray data = new JSONArray();
                for (Object k : b.seed.getJSONArray("passageKinds")) {
                    JSONObject kind = (JSONObject) k;
                    String key = kind.getString("key");
                    if (key.startsWith(kindKey + "/") && key.indexOf('/', kindKey.length() + 1) < 0) {
                        JSONObject item = new JSONObject();
                        item.put("key", key);
                        item.put("DATA_NAME", kind.getString("DATA_NAME"));
                        item.put("choose", data.isEmpty());
                        data.add(item);
                    }
                }
                return Backend.ok(data);
            }
        });
        b.route("readPassageListById.do", new Backend.Handler() {
            @Override
            public Object handle(Backend.Request r) {
                List<JSONObject> list = passages(b, r.params.get("kindKey"));
                int pageNum = Integer.parseInt(r.params.get("pageNum"));
                int pageSize = Integer.parseInt(r.params.get("pageSize"));
                int from = Math.min(pageNum * pageSize, list.size());
                int to = Math.min(from + pageSize, list.size());
                JSONObject o = Backend.ok(null);
                o.put("passages", new JSONArray(new ArrayList<Object>(list.subList(from, to))));
                o.put("nowPage", pageNum);
                return o;
            }
        });
        b.route("phoneReadPassageById.do", new Backend.Handler() {
            @Override
            public Object handle(Backend.Request r) {
                String kindKey = r.params.get("passageKindId");
                String name = r.params.get("passageName");
                for (Object p : b.seed.getJSONArray("passages")) {
                    JSONObject pass = (JSONObject) p;
                    if (pass.getString("kindKey").equals(kindKey) && pass.getString("DATA_TITLE").equals(name)) {
                        return Backend.ok(pass);
                    }
                }
                return Backend.fail("没有找到文章：" + name);
            }
        });
        b.route("phonePersonCenterNewsList.do", new Backend.Handler() {
            @Override
            public Object handle(Backend.Request r) {
                String kindName = r.params.get("kind");
                JSONArray data = new JSONArray();
                for (Object k : b.seed.getJSONArray("passageKinds")) {
                    JSONObject kind = (JSONObject) k;
                    if (kind.getString("DATA_NAME").equals(kindName)) {
                        data.addAll(passages(b, kind.getString("key")));
                    }
                }
                return Backend.ok(data);
            }
        });
    }

    // 首页资讯条数
    static final int INDEX_NEWS = 4;

    public static JSONObject byKey(JSONArray ja, String key) {
        for (Object o : ja) {
            if (((JSONObject) o).getString("key").equals(key)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    public static JSONObject byName(JSONArray ja, String name) {
        for (Object o : ja) {
            if (((JSONObject) o).getString("DATA_NAME").equals(name)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    public static JSONObject province(Backend b, String proName) {
        return byName(b.seed.getJSONArray("provinces"), proName);
    }

    public static JSONObject city(Backend b, String proName, String cityName) {
        JSONObject pro = province(b, proName);
        return pro == null ? null : byName(pro.getJSONArray("citys"), cityName);
    }

    /** Seed stations in that province / city / area; a null name matches any. */
    public static List<JSONObject> stations(Backend b, String proName, String cityName, String areaName) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : b.seed.getJSONArray("stations")) {
            JSONObject st = (JSONObject) o;
            if ((proName == null || proName.equals(st.getString("provinceName")))
                    && (cityName == null || cityName.equals(st.getString("cityName")))
                    && (areaName == null || areaName.equals(st.getString("areaName")))) {
                list.add(st);
            }
        }
        return list;
    }

    public static JSONObject station(Backend b, String key) {
        return byKey(b.seed.getJSONArray("stations"), key);
    }

    /** A copy of a seed station as the app reads it: internal lists dropped, locationShow added. */
    public static JSONObject stationOut(JSONObject st) {
        JSONObject o = (JSONObject) st.clone();
        o.remove("services");
        o.remove("vipTimes");
        o.remove("capacity");
        o.put("locationShow", st.getString("provinceName") + st.getString("cityName")
                + st.getString("areaName") + st.getString("address"));
        return o;
    }

    // [{key, DATA_NAME}]
    private static JSONArray items(JSONArray ja) {
        JSONArray out = new JSONArray();
        for (Object o : ja) {
            JSONObject item = new JSONObject();
            item.put("key", ((JSONObject) o).getString("key"));
            item.put("DATA_NAME", ((JSONObject) o).getString("DATA_NAME"));
            out.add(item);
        }
        return out;
    }

    // 省内各市，带车检站数
    private static JSONArray citys(Backend b, JSONObject pro) {
        JSONArray out = new JSONArray();
        if (pro == null) {
            return out;
        }
        String proName = pro.getString("DATA_NAME");
        for (Object o : items(pro.getJSONArray("citys"))) {
            JSONObject city = (JSONObject) o;
            city.put("stationNum", stations(b, proName, city.getString("DATA_NAME"), null).size());
            out.add(city);
        }
        return out;
    }

    // 市内各区，带车检站数
    private static JSONArray areas(Backend b, String proName, JSONObject city) {
        JSONArray out = new JSONArray();
        if (city == null) {
            return out;
        }
        String cityName = city.getString("DATA_NAME");
        for (Object o : items(city.getJSONArray("areas"))) {
            JSONObject area = (JSONObject) o;
            area.put("stationNum", stations(b, proName, cityName, area.getString("DATA_NAME")).size());
            out.add(area);
        }
        return out;
    }

    // 某一级的广告；市级广告带 areaName 的只投放到该区
    private static JSONArray adverts(Backend b, String level, String proName, String cityName, String areaName) {
        JSONArray out = new JSONArray();
        for (Object o : b.seed.getJSONArray("adverts")) {
            JSONObject adv = (JSONObject) o;
            if (!adv.getString("level").equals(level)) {
                continue;
            }
            if (level.equals("province") && !adv.getString("provinceName").equals(proName)) {
                continue;
            }
            if (level.equals("city") && (!adv.getString("provinceName").equals(proName)
                    || !adv.getString("cityName").equals(cityName)
                    || (adv.get("areaName") != null && !adv.getString("areaName").equals(areaName)))) {
                continue;
            }
            out.add(adv);
        }
        return out;
    }

    /** Passages of a kind and its sub-kinds, newest first. */
    public static List<JSONObject> passages(Backend b, String kindKey) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : b.seed.getJSONArray("passages")) {
            JSONObject pass = (JSONObject) o;
            String key = pass.getString("kindKey");
            if (key.equals(kindKey) || key.startsWith(kindKey + "/")) {
                list.add(pass);
            }
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject x, JSONObject y) {
                return y.getString("DATA_PUB_DATE").compareTo(x.getString("DATA_PUB_DATE"));
            }
        });
        return list;
    }
}
