/*
 * Response wrapper carrying a list of OneChangeBean records in data on top of BaseJsonCode; the
 * list is stored and returned as the same reference.
 */
package com.tortera.smarthome.code.changename;

import com.tortera.smarthome.code.msg.BaseJsonCode;

import java.util.List;

public class ChangeNameBean extends BaseJsonCode{

        private List<OneChangeBean> data;

        public ChangeNameBean(){
        }

        public ChangeNameBean(List<OneChangeBean> data) {
            this.data = data;
        }

        public List<OneChangeBean> getData() {
            return data;
        }

        public void setData(List<OneChangeBean> data) {
            this.data = data;
        }

        /**
         * Appends the base class's toString after the list.
         */
        @Override
        public String toString() {
            return "ChangeNameBean [data=" + data + ", toString()=" + super.toString() + "]";
        }
}
