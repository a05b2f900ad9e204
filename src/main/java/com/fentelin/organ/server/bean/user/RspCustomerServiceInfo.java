/*
 * Plain holder for three customer-service contact strings. Each setter stores its argument
 * unchanged, null included, and each getter returns it, so every field stays null until it is set.
 */
package com.fentelin.organ.server.bean.user;

public class RspCustomerServiceInfo {
		private String serviceqq;
		private String servicetel;
		private String servicegroup;
		public String getServiceqq() {
			return serviceqq;
		}
		public void setServiceqq(String serviceqq) {
			this.serviceqq = serviceqq;
		}
		public String getServicetel() {
			return servicetel;
		}
		public void setServicetel(String servicetel) {
			this.servicetel = servicetel;
		}
		public String getServicegroup() {
			return servicegroup;
		}
		public void setServicegroup(String servicegroup) {
			this.servicegroup = servicegroup;
		}
		
	}
