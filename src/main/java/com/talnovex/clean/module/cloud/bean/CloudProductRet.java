/*
 * Holds the parsed product list reply: the BaseRet2 envelope and a list of DataBean entries, each
 * with an id, a price and a name. There is no logic, and every field reads 0 or null until set.
 */
package com.talnovex.clean.module.cloud.bean;

import com.talnovex.clean.repository.remote.bean.BaseRet2;

import java.util.List;

/**
 * Reply of cloud/productList: the cloud space products (id, price in fen, name) that
 * CloudPayActivity puts on its three buttons.
 */
public class CloudProductRet extends BaseRet2 {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private int id;
        /**
         * An int count of the smallest currency unit, e.g. 990 reads as 9.90.
         */
        private int price;
        private String productName;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }
    }
}
