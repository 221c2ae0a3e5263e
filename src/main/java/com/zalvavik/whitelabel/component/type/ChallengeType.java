package com.zalvavik.whitelabel.component.type;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.constant.C;

public enum ChallengeType {
    NORMAL(C.challengeType.normal, R.drawable.challenge_type_label_standard, R.string.txt_challenge_type_normal, R.drawable.challenge_type_label_standard, true),
    /**
     * Shares the normal index with NORMAL, so from() matches NORMAL first and returns PHOTO only
     * when a photo is required.
     */
    PHOTO(C.challengeType.normal, R.drawable.challenge_type_label_photo, R.string.txt_challenge_type_photo, R.drawable.challenge_type_label_photo, true),
    /**
     * The trailing flags are deletable, options and multifield: quiz-like types take choice
     * options and can't be deleted.
     */
    QUIZ(C.challengeType.quiz, R.drawable.challenge_type_label_quiz, R.string.txt_challenge_type_quiz, R.drawable.challenge_type_label_quiz, false, true, false),
    PREDICTION(C.challengeType.prediction, R.drawable.challenge_type_label_prediction, R.string.txt_challenge_type_prediction, R.drawable.challenge_type_label_prediction, false, true, false),
    INFO(C.challengeType.noninteractive, 0, R.string.txt_challenge_type_info, R.drawable.challenge_type_label_info, false),
    VIDEO(C.challengeType.video, R.drawable.challenge_type_label_video, R.string.txt_challenge_type_video, R.drawable.challenge_type_label_video, true),
    API(C.challengeType.api, R.drawable.challenge_type_label_api, R.string.txt_challenge_type_api, R.drawable.challenge_type_label_api),
    QR(C.challengeType.qr, R.drawable.challenge_type_label_qr, R.string.txt_challenge_type_qr, R.drawable.challenge_type_label_qr),
    CODE(C.challengeType.code, R.drawable.challenge_type_label_code, R.string.txt_challenge_type_code, R.drawable.challenge_type_label_code),
    KEY(C.challengeType.key, R.drawable.challenge_type_label_fixedanswer, R.string.txt_challenge_type_key, R.drawable.challenge_type_label_fixedanswer),
    QUIZREPEAT(C.challengeType.quizrepeat, R.drawable.challenge_type_label_quiz_repeat, R.string.txt_challenge_type_quizrepeat, R.drawable.challenge_type_label_quiz_repeat, false, true, false),
    POLL(C.challengeType.poll, R.drawable.challenge_type_label_poll, R.string.txt_challenge_type_poll, R.drawable.challenge_type_label_poll, false, true, false),
    /**
     * Shares the poll index with POLL, so from() reaches it only when requireConfirmPhoto is set.
     */
    CONFIRMATION(C.challengeType.poll, R.drawable.challenge_type_label_confirmation, R.string.txt_challenge_type_confirmation, R.drawable.challenge_type_label_confirmation, false, true, false),
    INVITATION(C.challengeType.invitation, R.drawable.challenge_type_label_standard, R.string.txt_challenge_type_invitation, R.drawable.challenge_type_label_standard),
    MULTIFIELD(C.challengeType.multifield, R.drawable.challenge_type_label_customform, R.string.txt_challenge_type_multifield, R.drawable.challenge_type_label_customform, true, false, true),
    /**
     * Shares index and resources with MULTIFIELD and is reached only through from() with
     * requirePhoto set.
     */
    MULTIFIELD_PHOTO(C.challengeType.multifield, R.drawable.challenge_type_label_customform, R.string.txt_challenge_type_multifield, R.drawable.challenge_type_label_customform, true, false, true),
    PERSONALITY_QUIZ(C.challengeType.personalityQuiz, R.drawable.challenge_type_label_quiz, R.string.txt_challenge_type_personality_quiz, R.drawable.challenge_type_label_quiz, false, true, false),;

    private boolean claimable, deletable, options, multifield;
    private int typeIndex, iconResourceId, textResourceId, claimListIconResourceId;

    /**
     * Look up the enum instance for a challenge type index.
     *
     * @param cursorCodeTypeIndex The {@link C.challengeType} index to look up.
     * @param requirePhoto        Maps {@link #NORMAL} and {@link #MULTIFIELD} to their photo variants.
     * @param requireConfirmPhoto Maps {@link #POLL} to {@link #CONFIRMATION} (only checked when no photo is required).
     * @return The matching instance, or {@link #NORMAL} if none matches.
     */
    public static ChallengeType from(final int cursorCodeTypeIndex, boolean requirePhoto, boolean requireConfirmPhoto) {
        // The scan goes in declaration order, so for duplicate indexes the first entry (NORMAL,
        // MULTIFIELD, POLL) is the base match, and the variants are reached only through the
        // switches below.
        for (ChallengeType challengeType : ChallengeType.values()) {
            if (challengeType.getTypeIndex() == cursorCodeTypeIndex) {
                // requirePhoto takes precedence: when both flags are set, a poll stays POLL.
                if (requirePhoto) {
                    // Every constant is listed so that adding a type makes it obvious whether it
                    // has a photo variant.
                    switch (challengeType) {
                        case NORMAL:
                            return PHOTO;
                        case MULTIFIELD:
                            return MULTIFIELD_PHOTO;
                        case QUIZ:
                        case PREDICTION:
                        case INFO:
                        case VIDEO:
                        case API:
                        case QR:
                        case CODE:
                        case KEY:
                        case QUIZREPEAT:
                        case POLL:
                        case CONFIRMATION:
                        case INVITATION:
                        case PHOTO:
                        case MULTIFIELD_PHOTO:
                        case PERSONALITY_QUIZ:
                            break;
                    }
                } else if (requireConfirmPhoto) {
                    switch (challengeType) {
                        case POLL:
                            return CONFIRMATION;
                        case NORMAL:
                        case QUIZ:
                        case PREDICTION:
                        case INFO:
                        case VIDEO:
                        case API:
                        case QR:
                        case CODE:
                        case KEY:
                        case QUIZREPEAT:
                        case CONFIRMATION:
                        case INVITATION:
                        case MULTIFIELD:
                        case MULTIFIELD_PHOTO:
                        case PHOTO:
                        case PERSONALITY_QUIZ:
                            break;
                    }
                }
                return challengeType;
            }
        }
        // An unknown index falls back to NORMAL rather than null, so callers never have to
        // null-check.
        return NORMAL;
    }

    /**
     * Sets no deletable, options or multifield flags, so all three stay false. Unlike the other
     * constructors, this one leaves claimable false.
     */
    private ChallengeType(final int typeIndex) {
        claimable = false;
        this.typeIndex = typeIndex;
        iconResourceId = R.drawable.challenge_type_label_standard;
        textResourceId = R.string.txt_challenge_type_normal;
        claimListIconResourceId = R.drawable.challenge_type_label_standard;
    }

    private ChallengeType(int typeIndex, int iconResourceId, int textResourceId, int claimListIconResourceId) {
        this(typeIndex, iconResourceId, textResourceId, claimListIconResourceId, false, false, false);
    }

    private ChallengeType(int typeIndex, int iconResourceId, int textResourceId, int claimListIconResourceId, boolean deletable) {
        this(typeIndex, iconResourceId, textResourceId, claimListIconResourceId, deletable, false, false);
    }

    /**
     * All entries declared above go through this constructor, so every listed type is claimable.
     */
    private ChallengeType(int typeIndex, int iconResourceId, int textResourceId, int claimListIconResourceId, boolean deletable, boolean options, boolean multifield) {
        claimable = true;
        this.typeIndex = typeIndex;
        this.iconResourceId = iconResourceId;
        this.textResourceId = textResourceId;
        this.claimListIconResourceId = claimListIconResourceId;
        this.deletable = deletable;
        this.options = options;
        this.multifield = multifield;
    }

    /**
     * @return true if you can attempt to claim this type of challenge
     */
    public boolean isClaimable() {
        return claimable;
    }

    /**
     * @return true if you can delete challenges with this type
     */
    public boolean isDeletable() {
        return deletable;
    }

    /**
     * @return the C.challengeType index
     */
    public int getTypeIndex() {
        return typeIndex;
    }

    /**
     * @return Small thumbnail. such as those shown in non-claim lists.
     */
    public int getIconResourceId() {
        return iconResourceId;
    }

    /**
     * @return Name of that challenge type (Normal, Field, Video, etc.)
     */
    public int getTextResourceId() {
        return textResourceId;
    }

    /**
     * @return Large icon. Such as those shown in claim forms.
     */
    public int getClaimListIconResourceId() {
        return claimListIconResourceId;
    }

    /**
     * @return is this of such a nature that you can choose an option, such as
     * true/false, yes/no, etc.
     */
    public boolean isOptions() {
        return options;
    }

    /**
     * @return true for the photo variants ({@link #PHOTO} and {@link #MULTIFIELD_PHOTO}).
     */
    public boolean requiresPhoto() {
        // Checked by identity, not by a flag, since the photo variants share every constructor
        // value with their base types.
        if (this == PHOTO) return true;
        if (this == MULTIFIELD_PHOTO) return true;
        return false;
    }

    /**
     * @return true if this type uses custom fields (for data entry).
     */
    public boolean isMultiField() {
        return multifield;
    }

    /**
     * @return True if this type uses custom fields or options.
     */
    public boolean isCustomXml() {
        // Both option-based and field-based types need a custom layout instead of the plain text
        // box.
        return isMultiField() || isOptions();
    }

    /**
     * @return True if this challenge may only be responded to with text (no photos, etc.).
     */
    public boolean isTextOnly() {
        if (this == KEY) return true;
        if (this == CODE) return true;
        return false;
    }

}
