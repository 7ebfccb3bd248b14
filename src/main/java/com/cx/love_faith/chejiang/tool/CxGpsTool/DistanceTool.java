package com.cx.love_faith.chejiang.tool.CxGpsTool;

public class DistanceTool {
    // 计算两经纬度之间直线距离工具

    /**
     * 计算两个经纬度l两点的实际距离
     * @param longitude 经度
     * @param latitude 纬度
     * @param longitudeSta 中心经度
     * @param latitudeSta 中心纬度
     * @return 距离
     * */
    public double calDistance(double longitude, double latitude, double longitudeSta, double latitudeSta) {
        // Haversine formula on a sphere of radius EARTH_RADIUS, giving metres rounded to four
        // decimals. Longitude comes before latitude in the arguments. For example, two points one
        // degree of latitude apart give 111319.4908 m.
        double Lat1 = rad(latitude); // 纬度
        double Lat2 = rad(latitudeSta); // 纬度
        double a = Lat1 - Lat2;//两点纬度之差
        double b = rad(longitude) - rad(longitudeSta); //经度之差
        //计算两点距离的公式
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a /2), 2) + Math.cos(Lat1) * Math.cos(Lat2) * Math.pow(Math.sin(b /2), 2)));
        //弧长乘地球半径（半径为米），距离单位是米
        s = s * LocationParam.EARTH_RADIUS;
        s = Math.round(s * 10000) / 10000.0;
        return s;
    }

    private double rad(double d)
    {
        //角度转弧度
        return d * Math.PI / 180.0;
    }
}
