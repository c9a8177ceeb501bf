/*
 * Runs a standalone merge of two order lists: four local orders and three server orders are built
 * with location codes, each server order not already contained in the local list is appended, and
 * the counts before and after are printed.
 */
package com.daldedor.foodiisoft.fragments;

import com.daldedor.foodiisoft.models.KDSOrdersModel;

import java.util.ArrayList;
import java.util.List;

public class DoubleOrderCheck {
    public static void main(String[] args)
    {
        List<KDSOrdersModel> data_list = new ArrayList<KDSOrdersModel>();
        List<KDSOrdersModel> server_list = new ArrayList<KDSOrdersModel>();
        KDSOrdersModel kdsOrdersModel = new KDSOrdersModel();
        kdsOrdersModel.setOr_loc_code("A123");
        data_list.add(kdsOrdersModel);

        kdsOrdersModel = new KDSOrdersModel();
        kdsOrdersModel.setOr_loc_code("A124");
        data_list.add(kdsOrdersModel);

        kdsOrdersModel = new KDSOrdersModel();
        kdsOrdersModel.setOr_loc_code("A125");
        data_list.add(kdsOrdersModel);

        kdsOrdersModel = new KDSOrdersModel();
        kdsOrdersModel.setOr_loc_code("A126");
        data_list.add(kdsOrdersModel);

        kdsOrdersModel = new KDSOrdersModel();
        kdsOrdersModel.setOr_loc_code("A124");
        server_list.add(kdsOrdersModel);

        kdsOrdersModel = new KDSOrdersModel();
        kdsOrdersModel.setOr_loc_code("A125");
        server_list.add(kdsOrdersModel);

        kdsOrdersModel = new KDSOrdersModel();
        kdsOrdersModel.setOr_loc_code("A127");
        server_list.add(kdsOrdersModel);

        System.out.println("Before Removing duplicate count "+String.valueOf(data_list.size()+server_list.size()));


        // contains relies on KDSOrdersModel.equals; the count before is 7, and it stays 7 after if
        // equals compares identity, since every model is a new object, but becomes 5 if it
        // compares codes (A124 and A125 skipped, A127 added).
        for(KDSOrdersModel model : server_list){
            if (!data_list.contains(model))
                data_list.add(model);
        }
        System.out.println("After Removing duplicate count "+String.valueOf(data_list.size()));
    }
}
