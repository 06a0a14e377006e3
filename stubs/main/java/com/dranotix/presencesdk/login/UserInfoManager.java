// Stand-in for the ticketing SDK's (Presence SDK) member info. No registry serves the SDK.
package com.dranotix.presencesdk.login;

public class UserInfoManager {
    public static MemberInfo newMemberInfo(String memberId, String firstName, String email) {
        return new MemberInfo(memberId, firstName, email);
    }

    public static class MemberInfo {
        private final String memberId, firstName, email;

        private MemberInfo(String memberId, String firstName, String email) {
            this.memberId = memberId;
            this.firstName = firstName;
            this.email = email;
        }

        public String getMemberId() {
            return memberId;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getEmail() {
            return email;
        }
    }
}
