package com.health.wxapp.personal.bean;

import java.util.List;

/** A member with the cards (clinic or health cards) held for them; a card's status 0 is bound, 1 unbound. */
public class ClinicCard {
    private Long memberId;
    private String memberName;
    private List<CardsBean> cards;

    public Long getMemberId() { return memberId; }
    public String getMemberName() { return memberName; }
    public List<CardsBean> getCards() { return cards; }

    public static class CardsBean {
        private Long id;
        private String medicalCard;
        private String patid;
        private int status;

        public Long getId() { return id; }
        public String getMedicalCard() { return medicalCard; }
        public String getPatid() { return patid; }
        public int getStatus() { return status; }
    }
}
