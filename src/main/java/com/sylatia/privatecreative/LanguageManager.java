/*
 * Holds a fixed, process-wide table of chat message templates, keyed first by language code and
 * then by message key, and resolves them for each player. The table is filled once in a static
 * initializer. Each instance is given a map from player UUID to language code. getLanguage reads
 * that map with "en" as the default. translate looks up the player's language table and falls back
 * to the English table for unknown codes, then to the key itself for unknown keys. It runs
 * String.format only when arguments are passed. isValidLanguage and getAvailableLanguages read the
 * same static table, so the nine codes registered in the static block are the only ones they
 * accept. The player map is kept by reference, so changes the caller makes to it are seen by later
 * lookups.
 */
package com.sylatia.privatecreative;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Manages all localization for the plugin.
 * Provides translated messages for 9 supported languages:
 * English (en), German (de), Spanish (es), French (fr), Italian (it),
 * Japanese (ja), Portuguese (pt), Russian (ru), Chinese (zh).
 */
public class LanguageManager {

    /**
     * Shared by every instance and filled once when the class loads. The outer key is a language
     * code such as "de", and the inner map goes from a dotted message key to its template. Nothing
     * in this class writes to it after the static block.
     */
    private static final Map<String, Map<String, String>> translations = new HashMap<>();
    /**
     * Maps player UUID to language code and is read on every lookup. A stored code with no table
     * in translations is still returned by getLanguage, while translate renders English text for
     * it.
     */
    private final Map<UUID, String> playerLanguages;

    static {
        // =====================================================================
        // ENGLISH (en)
        // =====================================================================
        Map<String, String> en = new HashMap<>();
        // Every language table below uses this same key set. Templates containing %s, such as this
        // one, expect exactly one argument; templates without a placeholder ignore any arguments
        // passed to translate.
        en.put("creative.switched", "You switched to your private creative world (%s).");
        en.put("creative.already_in", "You are already in your creative world.");
        en.put("survival.switched", "You have returned to your survival world.");
        en.put("survival.switched_effects", "You have returned to your survival world. Your effects have been restored.");
        en.put("survival.no_data", "You were teleported to spawn as no survival data was found.");
        en.put("survival.already_in", "You are already in the survival world.");
        en.put("survival.returned_from_guest", "You have been returned to your survival world.");
        en.put("guest.world_stopped", "The creative world you were visiting has been stopped by its owner.");
        en.put("guest.world_deleted", "The creative world you were visiting has been deleted by its owner.");
        // The single %s sits inside the possessive, so the argument is the owner's name, e.g.
        // "Alex" yields "You have been kicked from Alex's creative world."
        en.put("kick.message", "You have been kicked from %s's creative world.");
        en.put("reload.tpa_cancelled", "Your pending teleport request was cancelled due to a plugin reload.");
        en.put("tpa.sent", "Teleport request sent to %s.");
        // The command names stay in English in every table's version of this message, because the
        // player has to type them exactly as shown.
        en.put("tpa.received", "%s has requested to join your creative world. Use /pc accept or /pc deny.");
        en.put("tpa.accepted", "%s has accepted your request.");
        en.put("tpa.denied", "%s has denied your request.");
        en.put("language.set", "Language set to: %s");
        // The code list is literal text and is not built from translations. Adding or removing a
        // language therefore means editing this string in all nine tables as well as registering
        // the new table.
        en.put("language.invalid", "Invalid language. Available: en, de, es, fr, it, ja, pt, ru, zh");
        // Portal restriction messages
        en.put("portal.end_frame_blocked", "End portal frames cannot be placed in private creative worlds.");
        en.put("portal.create_blocked", "Portals cannot be created in private creative worlds.");
        en.put("portal.nether_blocked", "Nether portals cannot be activated in private creative worlds.");
        // The portal keys are plain sentences with no placeholder, so translate returns them
        // exactly as stored when called without arguments.
        en.put("portal.teleport_blocked", "Portal teleportation is not allowed in private creative worlds.");
        // /cw command messages
        en.put("cw.selector_blocked", "Using @a, @p, @r, @e or @s is not allowed.");
        en.put("cw.not_in_world", "This command can only be used in your creative world.");
        en.put("cw.player_not_in_world", "The player %s is not in your creative world.");
        // The %s receives the allowed commands as a single argument, and String.format renders it
        // with toString. A List passed here would appear as, for example, "[give, tp]".
        en.put("cw.command_not_allowed", "This command is not allowed. Allowed commands: %s");
        en.put("cw.command_failed", "Command failed to execute. Check your syntax.");
        // The executed command is inserted through %s as an argument, not as part of the template,
        // so a % character inside the command text is printed as is and not parsed as a format
        // code.
        en.put("cw.executed", "Command executed: %s");
        // English must stay registered, because translate falls back to this table for any unknown
        // language code; without it every lookup for such a player would return the bare key.
        translations.put("en", en);

        // =====================================================================
        // GERMAN (de)
        // =====================================================================
        Map<String, String> de = new HashMap<>();
        // Fallback works per language, not per key. If a key were missing from this table, a
        // German player would see the raw key instead of the English text, so each table must
        // carry the full key set.
        de.put("creative.switched", "Du hast zu deiner privaten Creative-Welt gewechselt (%s).");
        de.put("creative.already_in", "Du bist bereits in deiner Creative-Welt.");
        de.put("survival.switched", "Du bist in die Survival-Welt zurückgekehrt.");
        de.put("survival.switched_effects", "Du bist in die Survival-Welt zurückgekehrt. Deine Effekte wurden wiederhergestellt.");
        de.put("survival.no_data", "Du wurdest zum Spawn teleportiert, da keine Survival-Daten gefunden wurden.");
        de.put("survival.already_in", "Du bist bereits in der Survival-Welt.");
        de.put("survival.returned_from_guest", "Du wurdest in deine Survival-Welt zurückgebracht.");
        de.put("guest.world_stopped", "Die Creative-Welt, die du besucht hast, wurde vom Besitzer gestoppt.");
        de.put("guest.world_deleted", "Die Creative-Welt, die du besucht hast, wurde vom Besitzer gelöscht.");
        // The %s is followed directly by a literal s, forming the German genitive. With the
        // argument "Alex" the result reads "aus Alexs Creative-Welt".
        de.put("kick.message", "Du wurdest aus %ss Creative-Welt gekickt.");
        de.put("reload.tpa_cancelled", "Deine ausstehende Teleportanfrage wurde durch einen Plugin-Reload abgebrochen.");
        de.put("tpa.sent", "Teleportanfrage an %s gesendet.");
        de.put("tpa.received", "%s möchte deiner Creative-Welt beitreten. Nutze /pc accept oder /pc deny.");
        de.put("tpa.accepted", "%s hat deine Anfrage akzeptiert.");
        de.put("tpa.denied", "%s hat deine Anfrage abgelehnt.");
        // Placeholder position differs between languages. String.format only needs the count of %s
        // to match the arguments, which here is one, as in the English template.
        de.put("language.set", "Sprache auf %s gesetzt.");
        de.put("language.invalid", "Ungültige Sprache. Verfügbar: en, de, es, fr, it, ja, pt, ru, zh");
        // Portal restriction messages
        de.put("portal.end_frame_blocked", "End-Portal-Frames können in privaten Creative-Welten nicht platziert werden.");
        de.put("portal.create_blocked", "Portale können in privaten Creative-Welten nicht erstellt werden.");
        de.put("portal.nether_blocked", "Nether-Portale können in privaten Creative-Welten nicht aktiviert werden.");
        de.put("portal.teleport_blocked", "Portal-Teleportation ist in privaten Creative-Welten nicht erlaubt.");
        // /cw command messages
        de.put("cw.selector_blocked", "Die Verwendung von @a, @p, @r, @e oder @s ist nicht erlaubt.");
        de.put("cw.not_in_world", "Dieser Befehl kann nur in deiner Creative-Welt verwendet werden.");
        de.put("cw.player_not_in_world", "Der Spieler %s befindet sich nicht in deiner Creative-Welt.");
        de.put("cw.command_not_allowed", "Dieser Befehl ist nicht erlaubt. Erlaubte Befehle: %s");
        de.put("cw.command_failed", "Befehl konnte nicht ausgeführt werden. Überprüfe die Syntax.");
        de.put("cw.executed", "Befehl ausgeführt: %s");
        translations.put("de", de);

        // =====================================================================
        // SPANISH (es)
        // =====================================================================
        Map<String, String> es = new HashMap<>();
        es.put("creative.switched", "Has cambiado a tu mundo creativo privado (%s).");
        es.put("creative.already_in", "Ya estás en tu mundo creativo.");
        es.put("survival.switched", "Has regresado a tu mundo de supervivencia.");
        es.put("survival.switched_effects", "Has regresado a tu mundo de supervivencia. Tus efectos han sido restaurados.");
        es.put("survival.no_data", "Fuiste teletransportado al spawn ya que no se encontraron datos de supervivencia.");
        es.put("survival.already_in", "Ya estás en el mundo de supervivencia.");
        es.put("survival.returned_from_guest", "Has sido devuelto a tu mundo de supervivencia.");
        es.put("guest.world_stopped", "El mundo creativo que estabas visitando ha sido detenido por su propietario.");
        es.put("guest.world_deleted", "El mundo creativo que estabas visitando ha sido eliminado por su propietario.");
        // The name comes last, after "de", yet the call stays the same single-argument translate,
        // because word order lives entirely in the template.
        es.put("kick.message", "Has sido expulsado del mundo creativo de %s.");
        es.put("reload.tpa_cancelled", "Tu solicitud de teletransportación pendiente fue cancelada debido a una recarga del plugin.");
        es.put("tpa.sent", "Solicitud de teletransportación enviada a %s.");
        es.put("tpa.received", "%s ha solicitado unirse a tu mundo creativo. Usa /pc accept o /pc deny.");
        es.put("tpa.accepted", "%s ha aceptado tu solicitud.");
        es.put("tpa.denied", "%s ha rechazado tu solicitud.");
        es.put("language.set", "Idioma establecido a: %s");
        es.put("language.invalid", "Idioma inválido. Disponibles: en, de, es, fr, it, ja, pt, ru, zh");
        // Portal restriction messages
        es.put("portal.end_frame_blocked", "Los marcos del portal del End no pueden colocarse en mundos creativos privados.");
        es.put("portal.create_blocked", "Los portales no pueden crearse en mundos creativos privados.");
        es.put("portal.nether_blocked", "Los portales Nether no pueden activarse en mundos creativos privados.");
        es.put("portal.teleport_blocked", "La teletransportación por portal no está permitida en mundos creativos privados.");
        // /cw command messages
        es.put("cw.selector_blocked", "El uso de @a, @p, @r, @e o @s no está permitido.");
        es.put("cw.not_in_world", "Este comando solo puede usarse en tu mundo creativo.");
        es.put("cw.player_not_in_world", "El jugador %s no está en tu mundo creativo.");
        es.put("cw.command_not_allowed", "Este comando no está permitido. Comandos permitidos: %s");
        es.put("cw.command_failed", "El comando no pudo ejecutarse. Verifica la sintaxis.");
        es.put("cw.executed", "Comando ejecutado: %s");
        translations.put("es", es);

        // =====================================================================
        // FRENCH (fr)
        // =====================================================================
        Map<String, String> fr = new HashMap<>();
        fr.put("creative.switched", "Vous avez rejoint votre monde créatif privé (%s).");
        fr.put("creative.already_in", "Vous êtes déjà dans votre monde créatif.");
        fr.put("survival.switched", "Vous avez été renvoyé dans votre monde de survie.");
        fr.put("survival.switched_effects", "Vous avez été renvoyé dans votre monde de survie. Vos effets ont été restaurés.");
        fr.put("survival.no_data", "Vous avez été téléporté au spawn car aucune donnée de survie n'a été trouvée.");
        fr.put("survival.already_in", "Vous êtes déjà dans le monde de survie.");
        fr.put("survival.returned_from_guest", "Vous avez été renvoyé dans votre monde de survie.");
        fr.put("guest.world_stopped", "Le monde créatif que vous visitiez a été arrêté par son propriétaire.");
        fr.put("guest.world_deleted", "Le monde créatif que vous visitiez a été supprimé par son propriétaire.");
        fr.put("kick.message", "Vous avez été expulsé du monde créatif de %s.");
        fr.put("reload.tpa_cancelled", "Votre demande de téléportation en attente a été annulée suite à un rechargement du plugin.");
        fr.put("tpa.sent", "Demande de téléportation envoyée à %s.");
        fr.put("tpa.received", "%s a demandé à rejoindre votre monde créatif. Utilisez /pc accept ou /pc deny.");
        fr.put("tpa.accepted", "%s a accepté votre demande.");
        fr.put("tpa.denied", "%s a refusé votre demande.");
        // The space before the colon is part of the stored template, so with the argument "fr" the
        // output reads "Langue définie sur : fr".
        fr.put("language.set", "Langue définie sur : %s");
        fr.put("language.invalid", "Langue invalide. Disponibles : en, de, es, fr, it, ja, pt, ru, zh");
        // Portal restriction messages
        fr.put("portal.end_frame_blocked", "Les cadres du portail de l'End ne peuvent pas être placés dans les mondes créatifs privés.");
        fr.put("portal.create_blocked", "Les portails ne peuvent pas être créés dans les mondes créatifs privés.");
        fr.put("portal.nether_blocked", "Les portails Nether ne peuvent pas être activés dans les mondes créatifs privés.");
        fr.put("portal.teleport_blocked", "La téléportation par portail n'est pas autorisée dans les mondes créatifs privés.");
        // /cw command messages
        fr.put("cw.selector_blocked", "L'utilisation de @a, @p, @r, @e ou @s n'est pas autorisée.");
        fr.put("cw.not_in_world", "Cette commande ne peut être utilisée que dans votre monde créatif.");
        fr.put("cw.player_not_in_world", "Le joueur %s n'est pas dans votre monde créatif.");
        fr.put("cw.command_not_allowed", "Cette commande n'est pas autorisée. Commandes autorisées : %s");
        fr.put("cw.command_failed", "La commande n'a pas pu être exécutée. Vérifiez la syntaxe.");
        fr.put("cw.executed", "Commande exécutée : %s");
        translations.put("fr", fr);

        // =====================================================================
        // ITALIAN (it)
        // =====================================================================
        Map<String, String> it = new HashMap<>();
        it.put("creative.switched", "Sei passato al tuo mondo creativo privato (%s).");
        it.put("creative.already_in", "Sei già nel tuo mondo creativo.");
        it.put("survival.switched", "Sei tornato nel tuo mondo di sopravvivenza.");
        it.put("survival.switched_effects", "Sei tornato nel tuo mondo di sopravvivenza. I tuoi effetti sono stati ripristinati.");
        it.put("survival.no_data", "Sei stato teletrasportato allo spawn poiché non sono stati trovati dati di sopravvivenza.");
        it.put("survival.already_in", "Sei già nel mondo di sopravvivenza.");
        it.put("survival.returned_from_guest", "Sei stato riportato nel tuo mondo di sopravvivenza.");
        it.put("guest.world_stopped", "Il mondo creativo che stavi visitando è stato fermato dal suo proprietario.");
        it.put("guest.world_deleted", "Il mondo creativo che stavi visitando è stato eliminato dal suo proprietario.");
        it.put("kick.message", "Sei stato espulso dal mondo creativo di %s.");
        it.put("reload.tpa_cancelled", "La tua richiesta di teletrasporto in sospeso è stata annullata a causa di un ricaricamento del plugin.");
        it.put("tpa.sent", "Richiesta di teletrasporto inviata a %s.");
        it.put("tpa.received", "%s ha richiesto di unirsi al tuo mondo creativo. Usa /pc accept o /pc deny.");
        it.put("tpa.accepted", "%s ha accettato la tua richiesta.");
        it.put("tpa.denied", "%s ha rifiutato la tua richiesta.");
        it.put("language.set", "Lingua impostata su: %s");
        it.put("language.invalid", "Lingua non valida. Disponibili: en, de, es, fr, it, ja, pt, ru, zh");
        // Portal restriction messages
        it.put("portal.end_frame_blocked", "I telai del portale dell'End non possono essere posizionati nei mondi creativi privati.");
        it.put("portal.create_blocked", "I portali non possono essere creati nei mondi creativi privati.");
        it.put("portal.nether_blocked", "I portali Nether non possono essere attivati nei mondi creativi privati.");
        it.put("portal.teleport_blocked", "La teletrasportazione tramite portale non è consentita nei mondi creativi privati.");
        // /cw command messages
        it.put("cw.selector_blocked", "L'uso di @a, @p, @r, @e o @s non è consentito.");
        it.put("cw.not_in_world", "Questo comando può essere usato solo nel tuo mondo creativo.");
        it.put("cw.player_not_in_world", "Il giocatore %s non è nel tuo mondo creativo.");
        it.put("cw.command_not_allowed", "Questo comando non è consentito. Comandi consentiti: %s");
        it.put("cw.command_failed", "Il comando non è stato eseguito. Controlla la sintassi.");
        it.put("cw.executed", "Comando eseguito: %s");
        translations.put("it", it);

        // =====================================================================
        // JAPANESE (ja)
        // =====================================================================
        Map<String, String> ja = new HashMap<>();
        // The full-width brackets around %s are ordinary characters to String.format, so an
        // argument "x" appears as "（x）" inside the sentence.
        ja.put("creative.switched", "プライベートクリエイティブワールドに切り替えました（%s）。");
        ja.put("creative.already_in", "すでにクリエイティブワールドにいます。");
        ja.put("survival.switched", "サバイバルワールドに戻りました。");
        ja.put("survival.switched_effects", "サバイバルワールドに戻りました。効果が復元されました。");
        ja.put("survival.no_data", "サバイバルデータが見つからなかったため、スポーンにテレポートされました。");
        ja.put("survival.already_in", "すでにサバイバルワールドにいます。");
        ja.put("survival.returned_from_guest", "サバイバルワールドに戻されました。");
        ja.put("guest.world_stopped", "訪問していたクリエイティブワールドがオーナーによって停止されました。");
        ja.put("guest.world_deleted", "訪問していたクリエイティブワールドがオーナーによって削除されました。");
        ja.put("kick.message", "%sのクリエイティブワールドからキックされました。");
        ja.put("reload.tpa_cancelled", "プラグインのリロードにより、保留中のテレポートリクエストがキャンセルされました。");
        ja.put("tpa.sent", "%sにテレポートリクエストを送信しました。");
        ja.put("tpa.received", "%sがあなたのクリエイティブワールドへの参加をリクエストしました。/pc accept または /pc deny を使用してください。");
        ja.put("tpa.accepted", "%sがリクエストを承認しました。");
        ja.put("tpa.denied", "%sがリクエストを拒否しました。");
        ja.put("language.set", "言語を設定しました: %s");
        ja.put("language.invalid", "無効な言語です。利用可能: en, de, es, fr, it, ja, pt, ru, zh");
        // Portal restriction messages
        ja.put("portal.end_frame_blocked", "エンドポータルフレームはプライベートクリエイティブワールドに設置できません。");
        ja.put("portal.create_blocked", "プライベートクリエイティブワールド内でポータルを作成することはできません。");
        ja.put("portal.nether_blocked", "ネザーポータルはプライベートクリエイティブワールド内で起動できません。");
        ja.put("portal.teleport_blocked", "プライベートクリエイティブワールド内でのポータルテレポートは許可されていません。");
        // /cw command messages
        ja.put("cw.selector_blocked", "@a、@p、@r、@e、@sの使用は許可されていません。");
        ja.put("cw.not_in_world", "このコマンドは自分のクリエイティブワールド内でのみ使用できます。");
        ja.put("cw.player_not_in_world", "プレイヤー %s はあなたのクリエイティブワールドにいません。");
        ja.put("cw.command_not_allowed", "このコマンドは許可されていません。許可されたコマンド: %s");
        ja.put("cw.command_failed", "コマンドの実行に失敗しました。構文を確認してください。");
        ja.put("cw.executed", "コマンドを実行しました: %s");
        translations.put("ja", ja);

        // =====================================================================
        // PORTUGUESE (pt)
        // =====================================================================
        Map<String, String> pt = new HashMap<>();
        pt.put("creative.switched", "Você mudou para o seu mundo criativo privado (%s).");
        pt.put("creative.already_in", "Você já está no seu mundo criativo.");
        pt.put("survival.switched", "Você voltou para o seu mundo de sobrevivência.");
        pt.put("survival.switched_effects", "Você voltou para o seu mundo de sobrevivência. Seus efeitos foram restaurados.");
        pt.put("survival.no_data", "Você foi teleportado para o spawn pois nenhum dado de sobrevivência foi encontrado.");
        pt.put("survival.already_in", "Você já está no mundo de sobrevivência.");
        pt.put("survival.returned_from_guest", "Você foi retornado ao seu mundo de sobrevivência.");
        pt.put("guest.world_stopped", "O mundo criativo que você estava visitando foi parado pelo seu dono.");
        pt.put("guest.world_deleted", "O mundo criativo que você estava visitando foi deletado pelo seu dono.");
        pt.put("kick.message", "Você foi expulso do mundo criativo de %s.");
        pt.put("reload.tpa_cancelled", "Sua solicitação de teleporte pendente foi cancelada devido a um recarregamento do plugin.");
        pt.put("tpa.sent", "Solicitação de teleporte enviada para %s.");
        pt.put("tpa.received", "%s solicitou entrar no seu mundo criativo. Use /pc accept ou /pc deny.");
        pt.put("tpa.accepted", "%s aceitou sua solicitação.");
        pt.put("tpa.denied", "%s recusou sua solicitação.");
        pt.put("language.set", "Idioma definido para: %s");
        pt.put("language.invalid", "Idioma inválido. Disponíveis: en, de, es, fr, it, ja, pt, ru, zh");
        // Portal restriction messages
        pt.put("portal.end_frame_blocked", "Molduras de portal do End não podem ser colocadas em mundos criativos privados.");
        pt.put("portal.create_blocked", "Portais não podem ser criados em mundos criativos privados.");
        pt.put("portal.nether_blocked", "Portais Nether não podem ser ativados em mundos criativos privados.");
        pt.put("portal.teleport_blocked", "A teleportação por portal não é permitida em mundos criativos privados.");
        // /cw command messages
        pt.put("cw.selector_blocked", "O uso de @a, @p, @r, @e ou @s não é permitido.");
        pt.put("cw.not_in_world", "Este comando só pode ser usado no seu mundo criativo.");
        pt.put("cw.player_not_in_world", "O jogador %s não está no seu mundo criativo.");
        pt.put("cw.command_not_allowed", "Este comando não é permitido. Comandos permitidos: %s");
        pt.put("cw.command_failed", "O comando falhou ao executar. Verifique a sintaxe.");
        pt.put("cw.executed", "Comando executado: %s");
        translations.put("pt", pt);

        // =====================================================================
        // RUSSIAN (ru)
        // =====================================================================
        Map<String, String> ru = new HashMap<>();
        ru.put("creative.switched", "Вы перешли в свой приватный творческий мир (%s).");
        ru.put("creative.already_in", "Вы уже находитесь в своём творческом мире.");
        ru.put("survival.switched", "Вы вернулись в мир выживания.");
        ru.put("survival.switched_effects", "Вы вернулись в мир выживания. Ваши эффекты восстановлены.");
        ru.put("survival.no_data", "Вы были телепортированы на спавн, так как данные выживания не найдены.");
        ru.put("survival.already_in", "Вы уже находитесь в мире выживания.");
        ru.put("survival.returned_from_guest", "Вы вернулись в свой мир выживания.");
        ru.put("guest.world_stopped", "Творческий мир, который вы посещали, был остановлен его владельцем.");
        ru.put("guest.world_deleted", "Творческий мир, который вы посещали, был удалён его владельцем.");
        ru.put("kick.message", "Вы были выгнаны из творческого мира %s.");
        ru.put("reload.tpa_cancelled", "Ваш ожидающий запрос телепортации был отменён из-за перезагрузки плагина.");
        ru.put("tpa.sent", "Запрос телепортации отправлен %s.");
        ru.put("tpa.received", "%s запросил войти в ваш творческий мир. Используйте /pc accept или /pc deny.");
        ru.put("tpa.accepted", "%s принял ваш запрос.");
        ru.put("tpa.denied", "%s отклонил ваш запрос.");
        ru.put("language.set", "Язык установлен: %s");
        ru.put("language.invalid", "Недопустимый язык. Доступные: en, de, es, fr, it, ja, pt, ru, zh");
        // Portal restriction messages
        ru.put("portal.end_frame_blocked", "Рамы портала Края нельзя размещать в приватных творческих мирах.");
        ru.put("portal.create_blocked", "Порталы нельзя создавать в приватных творческих мирах.");
        ru.put("portal.nether_blocked", "Порталы Нижнего мира нельзя активировать в приватных творческих мирах.");
        ru.put("portal.teleport_blocked", "Телепортация через портал не разрешена в приватных творческих мирах.");
        // /cw command messages
        ru.put("cw.selector_blocked", "Использование @a, @p, @r, @e или @s не допускается.");
        ru.put("cw.not_in_world", "Эта команда может использоваться только в вашем творческом мире.");
        ru.put("cw.player_not_in_world", "Игрок %s не находится в вашем творческом мире.");
        ru.put("cw.command_not_allowed", "Эта команда не допускается. Допустимые команды: %s");
        ru.put("cw.command_failed", "Команда не выполнена. Проверьте синтаксис.");
        ru.put("cw.executed", "Команда выполнена: %s");
        translations.put("ru", ru);

        // =====================================================================
        // CHINESE (zh)
        // =====================================================================
        Map<String, String> zh = new HashMap<>();
        zh.put("creative.switched", "您已切换到您的私人创造世界（%s）。");
        zh.put("creative.already_in", "您已经在您的创造世界中。");
        zh.put("survival.switched", "您已返回生存世界。");
        zh.put("survival.switched_effects", "您已返回生存世界。您的效果已被恢复。");
        zh.put("survival.no_data", "由于未找到生存数据，您已被传送到出生点。");
        zh.put("survival.already_in", "您已经在生存世界中。");
        zh.put("survival.returned_from_guest", "您已被送回您的生存世界。");
        zh.put("guest.world_stopped", "您正在访问的创造世界已被其拥有者停止。");
        zh.put("guest.world_deleted", "您正在访问的创造世界已被其拥有者删除。");
        zh.put("kick.message", "您已被踢出 %s 的创造世界。");
        zh.put("reload.tpa_cancelled", "由于插件重载，您待处理的传送请求已被取消。");
        zh.put("tpa.sent", "传送请求已发送给 %s。");
        zh.put("tpa.received", "%s 请求加入您的创造世界。请使用 /pc accept 或 /pc deny。");
        zh.put("tpa.accepted", "%s 已接受您的请求。");
        zh.put("tpa.denied", "%s 已拒绝您的请求。");
        zh.put("language.set", "语言已设置为: %s");
        zh.put("language.invalid", "无效的语言。可用语言: en, de, es, fr, it, ja, pt, ru, zh");
        // Portal restriction messages
        zh.put("portal.end_frame_blocked", "末地传送门框架不能放置在私人创造世界中。");
        zh.put("portal.create_blocked", "传送门不能在私人创造世界中创建。");
        zh.put("portal.nether_blocked", "下界传送门不能在私人创造世界中激活。");
        zh.put("portal.teleport_blocked", "私人创造世界中不允许传送门传送。");
        // /cw command messages
        zh.put("cw.selector_blocked", "不允许使用 @a、@p、@r、@e 或 @s。");
        zh.put("cw.not_in_world", "此命令只能在您的创造世界中使用。");
        zh.put("cw.player_not_in_world", "玩家 %s 不在您的创造世界中。");
        zh.put("cw.command_not_allowed", "此命令不被允许。允许的命令: %s");
        zh.put("cw.command_failed", "命令执行失败。请检查语法。");
        zh.put("cw.executed", "命令已执行: %s");
        // Last table registered. After the static block the translations map holds exactly the
        // nine codes en, de, es, fr, it, ja, pt, ru and zh.
        translations.put("zh", zh);
    }

    /**
     * Stores the given map itself rather than a copy, so language changes the caller writes into
     * it apply to the very next translate call. A null map would make the first getLanguage call
     * throw NullPointerException.
     */
    public LanguageManager(Map<UUID, String> playerLanguages) {
        this.playerLanguages = playerLanguages;
    }

    /**
     * Gets the current language code for a player.
     * @param uuid The player's UUID
     * @return The language code (defaults to "en")
     */
    public String getLanguage(UUID uuid) {
        // A player with no entry gets "en". A stored code is returned unchanged even when
        // translations has no table for it, so callers cannot assume the result passes
        // isValidLanguage.
        return playerLanguages.getOrDefault(uuid, "en");
    }

    /**
     * Translates a message key for a specific player.
     * @param uuid The player's UUID
     * @param key The message key
     * @param args Optional format arguments
     * @return The translated message
     */
    public String translate(UUID uuid, String key, Object... args) {
        String lang = getLanguage(uuid);
        // An unknown code falls back to the English table, e.g. a stored "nl" gives English text.
        // Because translations is a HashMap, a null code also falls back here instead of throwing.
        Map<String, String> langMap = translations.getOrDefault(lang, translations.get("en"));
        // langMap can only be null if "en" were absent, which the static block rules out. An
        // unknown key is returned as its own text, e.g. "foo.bar" yields "foo.bar", and is then
        // used as the format string if arguments follow.
        String msg = langMap != null ? langMap.getOrDefault(key, key) : key;
        // Formatting is skipped entirely when no arguments are given. When arguments are given,
        // String.format throws MissingFormatArgumentException if a template has more %s than
        // arguments, and silently ignores extra arguments.
        if (args.length > 0) {
            // Example: a player mapped to "de" calling translate with "tpa.sent" and "Alex" gets
            // "Teleportanfrage an Alex gesendet."
            return String.format(msg, args);
        }
        // The template is returned untouched, so any %s stays literal, e.g. translate with
        // "tpa.sent" and no arguments returns "Teleport request sent to %s."
        return msg;
    }

    /**
     * Checks if the given language code is supported.
     * @param lang The language code to check
     * @return true if the language is supported
     */
    public boolean isValidLanguage(String lang) {
        // The check is an exact, case-sensitive key match against the registered tables, so "en"
        // passes while "EN" and "en_US" fail. A null code returns false, since no table is stored
        // under a null key.
        return translations.containsKey(lang);
    }

    /**
     * Returns the set of available language codes.
     * @return Set of language codes
     */
    public Set<String> getAvailableLanguages() {
        // Returns the live key set of the static map, not a copy, and its iteration order follows
        // HashMap hashing rather than registration order. Removing from this set would remove that
        // language for every instance, because HashMap key sets support removal.
        return translations.keySet();
    }
}
