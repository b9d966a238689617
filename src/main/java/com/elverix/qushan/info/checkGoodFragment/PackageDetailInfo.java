/*
 * Combines one MyPackageInfo with a list of PackageGoodsInfo; the setters store the references
 * passed in, so later changes to that list are visible through getPackage_goods.
 */
package com.elverix.qushan.info.checkGoodFragment;

import java.util.List;

public class PackageDetailInfo {


    private MyPackageInfo my_package_info;
    private List<PackageGoodsInfo> package_goods;



    public MyPackageInfo getMy_package_info() {
        return my_package_info;
    }

    public void setMy_package_info(MyPackageInfo my_package_info) {
        this.my_package_info = my_package_info;
    }

    public List<PackageGoodsInfo> getPackage_goods() {
        return package_goods;
    }

    public void setPackage_goods(List<PackageGoodsInfo> package_goods) {
        this.package_goods = package_goods;
    }
}
