/*
 * App-wide constants, grouped in nested classes by area. The API and web bases are read from the
 * system properties whitelabel.apibase and whitelabel.webbase when the url class loads; both end
 * with '/'.
 */
package com.zalvavik.whitelabel.constant;

import android.content.res.ColorStateList;

/**
 * Holds constants only, and every nested class is static, so values are read by path with no
 * instance, e.g. C.connection.url.action.login.
 */
public class C {

    /**
     * Names tied to the API's JSON replies and to the projections used to read them.
     */
    public static class api {
        public static class keyName {
            /**
             * The same texts appear as the name parts of C.translation.common.code and error, but
             * they are separate constants and do not change together.
             */
            public static final String code = "code";
            public static final String error = "error";
        }

        /**
         * Order and types are read by position in AppSession.
         */
        public static class projection {
            /**
             * Each entry is a one-letter prefix, ':' and a name, e.g. "s:sessionKey"; "#user"
             * stands alone and the three entries after it end in "#user". Since positions matter,
             * adding an entry in the middle shifts every later one.
             */
            public static final String[] apiLogin = {"b:completedRegistration", "s:sessionKey", "i:projectId", "#user",
                    "s:id#user", "s:name#user", "s:photo#user", "s:twitterId", "s:facebookId", "b:firstLogin",
                    "b:loginIntercept", "s:loginInterceptUrl"};
            /**
             * An empty array rather than null, so its length can be read or it can be looped over
             * without a null check.
             */
            public static final String[] apiLoginExtras = {};
            /**
             * Ten entries, all with the "s:" prefix except "b:completedRegistration", ninth;
             * sessionKey, twitterId, facebookId and completedRegistration have the same names as
             * in apiLogin.
             */
            public static final String[] savedSession = {"s:sessionKey", "s:sessionType", "s:bundleId", "s:userId",
                    "s:userName", "s:userPhoto", "s:twitterId", "s:facebookId", "b:completedRegistration",
                    "s:deviceToken"};
        }
    }

    public static class button {
        /**
         * ColorStateList uses the first state set the view matches: pressed gives 0xFF888888, and
         * any other state matches the empty set and gives 0xFFFFFFFF. With the empty set listed
         * first it would match every state, and the pressed color would never show. One shared
         * instance serves every user.
         */
        public static final ColorStateList tint = new ColorStateList(
                new int[][] {{android.R.attr.state_pressed}, {}}, new int[] {0xFF888888, 0xFFFFFFFF});
    }

    /**
     * Challenge type ids as the server sends them.
     */
    public static class challengeType {
        /**
         * Ids run from 1 through 14 with no gap or repeat, so a switch over them can have exactly
         * one case per id.
         */
        public static final int normal = 1;
        public static final int quiz = 2;
        public static final int prediction = 3;
        public static final int noninteractive = 4;
        public static final int video = 5;
        public static final int api = 6;
        public static final int qr = 7;
        public static final int code = 8;
        public static final int key = 9;
        public static final int quizrepeat = 10;
        public static final int poll = 11;
        public static final int invitation = 12;
        public static final int multifield = 13;
        public static final int personalityQuiz = 14;
    }

    /**
     * Networking constants: multipart framing, request headers, text encoding and the pieces that
     * URLs are built from.
     */
    public static class connection {
        /**
         * boundaryPart is also used as a regex, so it holds no metacharacters.
         */
        public static class delimiter {
            /**
             * Must never occur inside a part's body, since multipart bodies are split wherever the
             * boundary appears.
             */
            public static final String boundary = "GTFormBoundary7f3a9c2e";
            public static final String boundaryPart = "~GTBODYPART~";
            /**
             * Separator written before each part: CRLF, two dashes, the boundary, CRLF, as
             * multipart/form-data framing requires.
             */
            public static final String multipart = "\r\n--" + boundary + "\r\n";
            /**
             * The two dashes after the boundary mark the last part; a body without this closing
             * line is incomplete.
             */
            public static final String endRequest = "\r\n--" + boundary + "--\r\n";
        }

        /**
         * Each entry is "Name:Value" with a single ':'.
         */
        public static class httpHeader {
            /**
             * Splitting at the single ':' gives the name "Accept" and the value
             * "application/json".
             */
            public static final String[] get = {"Accept:application/json"};
            /**
             * The Content-Type value contains no ':' of its own, so the split keeps
             * "application/x-www-form-urlencoded; charset=UTF-8" whole as the value.
             */
            public static final String[] post = {"Accept:application/json",
                    "Content-Type:application/x-www-form-urlencoded; charset=UTF-8"};
            /**
             * Ends in "boundary=", so it only becomes a complete header once a value follows; with
             * delimiter.boundary appended it names the same boundary that frames the parts.
             */
            public static final String multipart = "Content-Type:multipart/form-data; boundary=";
        }

        public static class setting {
            /**
             * Same charset as the one in the post Content-Type header, so the encoded form bytes
             * match what the header announces.
             */
            public static final String characterEncoding = "UTF-8";
        }

        public static class url {
            /**
             * getProperty returns the second argument only when the property is unset; a set value
             * is used exactly as given, so it must carry its own trailing '/'.
             */
            public static final String apibase = System.getProperty("whitelabel.apibase", "https://api.example.invalid/");
            /**
             * Read once, when this class initializes, like apibase; changing the property
             * afterwards has no effect.
             */
            public static final String webbase = System.getProperty("whitelabel.webbase", "https://www.example.invalid/");
            /**
             * A bare host, with no scheme and no '/', unlike the two bases.
             */
            public static final String domain = "www.example.invalid";
            public static final String extension = "";
            public static final boolean isZalvavikCloud = false;

            /**
             * The values are lower case with '_' between words, e.g. deleteClaim is
             * "delete_claim", while the field names are camelCase except comment_thread.
             */
            public static class action {
                public static final String login = "login";
                public static final String apiLogin = "api_login";
                public static final String updateUser = "update_user";
                public static final String validateSession = "validate_session";
                public static final String logout = "logout";
                public static final String join = "join";
                public static final String accept = "accept";
                public static final String bookmark = "bookmark";
                public static final String claim = "claim";
                public static final String deleteClaim = "delete_claim";
                public static final String save = "save";
                public static final String rate = "rate";
                public static final String follow = "follow";
                public static final String comment = "comment";
                public static final String comment_thread = "comment_thread";
                public static final String register = "register";
                public static final String settings = "settings";
                public static final String purchaseItem = "purchase_item";
                public static final String redeemItem = "redeem_item";
                public static final String unjoinProject = "unjoin_project";
                public static final String joinTeam = "join_team";
                public static final String unjoinTeam = "unjoin_team";
                public static final String resetTopic = "reset_topic";
                public static final String deleteComment = "delete_comment";
                public static final String deleteCommentThread = "delete_comment_thread";
                public static final String exitApp = "exit_app";
            }

            public static class callback {
                public static final String completed = "completed";
            }

            public static class filter {
                public static final String category = "category";
            }

            public static class oauth {
                /**
                 * Unlike the single-word action names, these are paths with a '/', e.g.
                 * "oauth/facebook".
                 */
                public static final String facebookLogin = "oauth/facebook";
                public static final String googleLogin = "oauth/google";
            }

            /**
             * unread is also the JSON key of the unread counts.
             */
            public static class object {
                public static final String masters = "masters";
                public static final String bundles = "bundles";
                public static final String games = "games";
                public static final String categories = "categories";
                public static final String challenges = "challenges";
                public static final String bonusChallenge = "bonus_challenge";
                public static final String bookmarks = "bookmarks";
                public static final String accepts = "accepts";
                public static final String claims = "claims";
                public static final String users = "users";
                public static final String rewards = "rewards";
                public static final String store = "store";
                public static final String purchases = "purchases";
                public static final String comments = "comments";
                public static final String threads = "threads";
                public static final String score = "score";
                public static final String teams = "teams";
                public static final String followers = "followers";
                public static final String following = "following";
                public static final String friends = "friends";
                public static final String validator = "validator";
                public static final String notifications = "notifications";
                public static final String inbox = "inbox";
                public static final String unread = "unread";
                public static final String alerts = "alerts";
                public static final String widget = "widget";
                /**
                 * Three words joined by '_', in the same style as the action values.
                 */
                public static final String categoriesChallengeLatest = "categories_challenge_latest";
            }

            public static class param {
                /**
                 * The value styles are mixed: callbackUrl is sent as "callback_url", but the
                 * others, such as "deviceToken", are camelCase, so each has to be used exactly as
                 * written.
                 */
                public static final String callbackUrl = "callback_url";
                public static final String deviceToken = "deviceToken";
                public static final String gameId = "gameId";
                public static final String group = "group";
                public static final String id = "id";
                public static final String masterId = "masterId";
                public static final String sessionKey = "sessionKey";
                public static final String team = "team";
                public static final String teamId = "teamId";
                public static final String userId = "userId";
            }

            /**
             * JSON keys of the alert response.
             */
            public static class property {
                public static final String title = "title";
                public static final String image = "image";
                public static final String url = "url";
                public static final String alertType = "alertType";
            }

            public static class webAction {
                public static final String challenge = "challenge";
                /**
                 * claim maps to "completion", not to "claim" as action.claim does, so the web and
                 * API names for the same step are different strings.
                 */
                public static final String claim = "completion";
            }

            public static class webPackage {
                public static final String play = "play";
            }
        }
    }

    /**
     * Every error kind has the same shape: msg.debug and msg.userfriendly texts plus the silent,
     * sendErrorReport and surface flags, and some add detail texts. Every sendErrorReport is
     * false, every surface is true, and ui is the only kind with silent set to true.
     */
    public static class exception {
        public static class api {
            public static class msg {
                public static final String debug = "API error";
                public static final String userfriendly = "Something went wrong. Please try again.";
            }
            public static final boolean silent = false;
            public static final boolean sendErrorReport = false;
            public static final boolean surface = true;
            /**
             * Only the api kind has this flag; no other error class declares noDetail.
             */
            public static final boolean noDetail = true;
        }

        public static class connection {
            public static class msg {
                public static final String debug = "Connection error";
                public static final String userfriendly = "Could not reach the server. Please try again.";
            }
            public static final boolean silent = false;
            public static final boolean sendErrorReport = false;
            public static final boolean surface = true;
        }

        public static class fblogin {
            public static class msg {
                public static final String debug = "Facebook login error";
                public static final String userfriendly = "Facebook login failed.";
            }
            public static final boolean silent = false;
            public static final boolean sendErrorReport = false;
            public static final boolean surface = true;
        }

        public static class http {
            public static class msg {
                public static final String debug = "HTTP error";
                public static final String userfriendly = "The server returned an error.";
            }
            public static final boolean silent = false;
            public static final boolean sendErrorReport = false;
            public static final boolean surface = true;
        }

        public static class login {
            public static class msg {
                public static final String debug = "Login error";
                public static final String userfriendly = "Login failed.";
            }
            public static final boolean silent = false;
            public static final boolean sendErrorReport = false;
            public static final boolean surface = true;
        }

        public static class notConnected {
            public static class msg {
                public static final String debug = "No network connection";
                public static final String userfriendly = "No internet connection.";
            }
            public static final boolean silent = false;
            public static final boolean sendErrorReport = false;
            public static final boolean surface = true;
        }

        public static class outOfRangeNumber {
            public static class msg {
                public static final String debug = "Number out of range";
                public static final String userfriendly = "The number is out of range.";

                /**
                 * String.format(range, 1, 10) gives "(allowed range: 1 to 10)"; %s accepts a
                 * number of any type, so min and max need no conversion.
                 */
                public static class detail {
                    /**
                     * Formatted with min and max.
                     */
                    public static final String range = "(allowed range: %s to %s)";
                }
            }
            public static final boolean silent = false;
            public static final boolean sendErrorReport = false;
            public static final boolean surface = true;
        }

        public static class session {
            public static class msg {
                public static final String debug = "Session error";
                public static final String userfriendly = "Your session has a problem. Please log in again.";

                /**
                 * One text for each direction of saving or restoring the session, so a failure
                 * says which side broke.
                 */
                public static class detail {
                    public static final String bundleSave = "Could not save session to state";
                    public static final String bundleRestore = "Could not restore session from saved state";
                }
            }
            public static final boolean silent = false;
            public static final boolean sendErrorReport = false;
            public static final boolean surface = true;
        }

        public static class translate {
            public static class msg {
                public static final String debug = "Translation (JSON) error";
                public static final String userfriendly = "Received data could not be read.";

                public static class detail {
                    /**
                     * This text sits one level deeper than other detail texts, at
                     * C.exception.translate.msg.detail.incompleteSource.internet.
                     */
                    public static class incompleteSource {
                        public static final String internet = "Incomplete or invalid data received from the server";
                    }
                }
            }
            public static final boolean silent = false;
            public static final boolean sendErrorReport = false;
            public static final boolean surface = true;
        }

        public static class uav {
            public static class msg {
                public static final String debug = "Unsupported Android version";
                public static final String userfriendly = "This Android version is not supported.";
            }
            public static final boolean silent = false;
            public static final boolean sendErrorReport = false;
            public static final boolean surface = true;
        }

        public static class ui {
            public static class msg {
                public static final String debug = "UI error";
                public static final String userfriendly = "Something went wrong.";
            }
            /**
             * The one error kind marked silent, while its surface flag stays true as in all the
             * others.
             */
            public static final boolean silent = true;
            public static final boolean sendErrorReport = false;
            public static final boolean surface = true;
        }

        public static class userinput {
            public static class msg {
                public static final String debug = "User input error";
                public static final String userfriendly = "Please check your input.";
            }
            /**
             * Texts for rejected input: integerOnly asks for a whole number and numberOnly for any
             * number, in step with multifieldType.hint.integer and floaty.
             */
            public static class type {
                public static final String integerOnly = "Please enter a whole number";
                public static final String numberOnly = "Please enter a number";
            }
            public static final boolean silent = false;
            public static final boolean sendErrorReport = false;
            public static final boolean surface = true;
        }
    }

    public static class multifieldType {
        /**
         * Placeholder texts, one per multifield input kind; floaty's text asks for any number and
         * integer's for a whole one.
         */
        public static class hint {
            public static final String text = "Enter text";
            public static final String integer = "Enter a whole number";
            public static final String floaty = "Enter a number";
            public static final String option = "Choose an option";
            public static final String calendar = "Pick a date";
            public static final String duration = "Pick a duration";
        }
    }

    public static class optionsMenu {
        /**
         * Compile-time switches, and all three are true.
         */
        public static final boolean allowBookmarks = true;
        public static final boolean allowSharing = true;
        public static final boolean allowTeamSearch = true;
    }

    /**
     * Offset and width are in dp.
     */
    public static class slidingMenu {
        public static final float fadeDegree = 0.35f;
        /**
         * Dp scale with density: 60 dp is 180 px at density 3.
         */
        public static final float smallScreenOffset = 60f;
        /**
         * At density 2, 300 dp is 600 px.
         */
        public static final float largeScreenWidth = 300f;
    }

    /**
     * Projection entries appended by JSONTranslator. Each name part equals its *Name, the list
     * marker is "@" + listName.
     */
    public static class translation {
        public static class common {
            /**
             * code is built from codeName, so renaming codeName changes code with it;
             * C.api.keyName.code holds the same text on its own and does not follow.
             */
            public static final String codeName = "code";
            /**
             * more is built from this name the same way, so "b:more" follows any change to it.
             */
            public static final String moreName = "more";
            public static final String code = "i:" + codeName;
            public static final String error = "s:error";
            public static final String more = "b:" + moreName;
        }

        public static class defaultValue {
            public static final String listName = "list";
            public static final String list = "@" + listName;
            /**
             * The same text as listName but a separate constant, so changing one leaves the other
             * unchanged.
             */
            public static final String resultList = "list";
        }
    }
}
