/* Stand-in for the internal AppMetrica API that no served mobmetricalib (2.40-3.16.2) holds: only the members the news feed (com.yandex.common.metrica) calls. Events go to the served public YandexMetrica 2.78. */
package com.yandex.metrica;

public class UserInfo {
}
